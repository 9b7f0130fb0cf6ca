package com.evdavia.app.event;

/**
 * Event notifying that the URL to display the QR Code for
 * the current document should be available so that an image
 * can be loaded
 */
public class GetQrcodeEvent {

    /**
     * URL stays as passed even on failure, so check isSuccess before loading it.
     */
    public boolean isSuccess;

    public String url;

    public GetQrcodeEvent(boolean isSuccess, String url) {
        this.isSuccess = isSuccess;
        this.url = url;
    }
}
