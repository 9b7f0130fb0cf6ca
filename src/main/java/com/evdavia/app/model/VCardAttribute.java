package com.evdavia.app.model;

/**
 * One field of a scanned contact card: its key (such as "TEL.CELL", later replaced by a readable
 * label) and its value.
 */
public class VCardAttribute {

    private String key;
    private final String value;

    public VCardAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }
}
