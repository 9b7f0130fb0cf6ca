/*
 * Event body holding the event name, the app label and a string-to-string payload map, written
 * under snake-case keys.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class EventHubData {

    @SerializedName("event_name")
    public String action;
    @SerializedName("app_label")
    public String appLabel;
    @SerializedName("payload")
    public HashMap<String, String> payload;

}
