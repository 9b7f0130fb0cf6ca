/*
 * Reports whether fetching a channel's documents succeeded, carrying the response when one is
 * given.
 */
package com.evdavia.app.event;

import com.evdavia.app.network.response.GetChannelDocumentsDataResponse;

public class GetChannelDocumentEvent {
    public boolean isSuccess;

    public GetChannelDocumentsDataResponse result;

    /**
     * Leaves result null; only the two-argument constructor sets it.
     */
    public GetChannelDocumentEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public GetChannelDocumentEvent(boolean isSuccess, GetChannelDocumentsDataResponse result) {
        this.isSuccess = isSuccess;
        this.result = result;
    }
}
