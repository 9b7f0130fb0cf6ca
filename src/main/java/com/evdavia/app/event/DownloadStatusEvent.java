/*
 * Carries a document code and an integer download status to subscribers, optionally with a failure
 * message string resource or a progress value.
 */
package com.evdavia.app.event;

import android.support.annotation.StringRes;

/**
 * Event notifying the download status of the current document
 */
public class DownloadStatusEvent {

    public String docCode;

    public int status;

    @StringRes
    public int failureMessage;

    public float progress;

    public DownloadStatusEvent(String docCode, int status) {
        this.docCode = docCode;
        this.status = status;
    }

    /**
     * failureMessage and progress are set by separate constructors, so an event carries one of
     * them while the other stays zero.
     */
    public DownloadStatusEvent(String docCode, int status, @StringRes int failureMessage) {
        this(docCode, status);
        this.failureMessage = failureMessage;
    }

    public DownloadStatusEvent(String docCode, int status, float progress) {
        this(docCode, status);
        this.progress = progress;
    }
}
