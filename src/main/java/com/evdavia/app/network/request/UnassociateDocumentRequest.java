/*
 * Removes a document's association by sending its relationshipId to the API client, then passes
 * the whole document object to UnassociateDocumentResponse.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.model.EvdaviaDocument;
import com.evdavia.app.network.response.UnassociateDocumentResponse;

public class UnassociateDocumentRequest {

    public EvdaviaDocument mcDoc;

    public UnassociateDocumentRequest(EvdaviaDocument mcDoc){
        this.mcDoc = mcDoc;
    }

    public void execute(){
        // mcDoc must be non-null here, and its relationshipId is read at this moment, not at
        // construction.
        EvdaviaApplication.getInstance().getApiClient().unassociateDocument(mcDoc.relationshipId).enqueue(new UnassociateDocumentResponse(mcDoc));
    }

}
