/*
 * Builds a document-association payload from a URI plus an optional custom title and category,
 * then enqueues it on the API client with a response handler keyed by the document code. The
 * setters only have an effect if they are called before execute, because execute reads the fields
 * at that moment.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.network.dto.AssociateDocumentRequestData;
import com.evdavia.app.network.response.AssociateDocumentResponse;

public class AssociateDocumentRequest {

    private String documentURI;
    private String documentCode;
    private String customTitle;
    private String customCategory;

    public AssociateDocumentRequest(String documentCode, String documentURI){
        this.documentCode = documentCode;
        this.documentURI  = documentURI;
    }

    public void setCustomTitle(String title){
        this.customTitle = title;
    }

    public void setCustomCategory(String category){
        this.customCategory = category;
    }

    /**
     * A null or empty URI logs an error and returns before any network call. An empty title or
     * category is left out of the payload rather than sent blank.
     */
    public void execute(){
        AssociateDocumentRequestData data = new AssociateDocumentRequestData();

        if (documentURI!=null && !documentURI.isEmpty())
            data.document = documentURI;
        else {
            Logger.error(getClass().toString() + " failed to execute: invalid documentURI (empty or null)");
            return;
        }

        if (customTitle!=null && !customTitle.isEmpty())
            data.customTitle = customTitle;

        // The custom category travels in the payload's myNotebook field.
        if (customCategory!=null && !customCategory.isEmpty())
            data.myNotebook = customCategory;

        // The document code is never put in the payload; it reaches only the response handler.
        EvdaviaApplication.getInstance().getApiClient().associateDocument(data).enqueue(new AssociateDocumentResponse(documentCode));
    }

}
