/*
 * Requests information for a document by its code and hands the caller's flags, an optional
 * modification time and the activity to GetNewDocumentInformationResponse. Only the document code
 * goes into the API call; everything else stays on the client side for the response handler.
 */
package com.evdavia.app.network.request;

import android.app.Activity;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.network.response.GetNewDocumentInformationResponse;

public class GetDocumentInformationRequest {

    private String documentCode;
    private boolean notifyError;
    private boolean newContent;
    private boolean openWhenFinished;
    private String modifiedAt;
    private Activity activity;

    /**
     * In this form modifiedAt stays null, and that null is what reaches the response handler.
     */
    public GetDocumentInformationRequest(String documentCode, boolean notifyError, boolean newContent, boolean openWhenFinished, Activity activity){
        this.documentCode = documentCode;
        this.notifyError = notifyError;
        this.newContent = newContent;
        this.openWhenFinished = openWhenFinished;
        this.activity = activity;
    }

    public GetDocumentInformationRequest(String documentCode, boolean notifyError, boolean newContent, boolean openWhenFinished, String modifiedAt, Activity activity){
        this.documentCode = documentCode;
        this.notifyError = notifyError;
        this.newContent = newContent;
        this.openWhenFinished = openWhenFinished;
        this.modifiedAt = modifiedAt;
        this.activity = activity;
    }

    public void execute(){
        EvdaviaApplication.getInstance().getApiClient().getNewDocumentInformation(documentCode)
                .enqueue(new GetNewDocumentInformationResponse(notifyError, newContent, openWhenFinished, modifiedAt, activity));
    }
}
