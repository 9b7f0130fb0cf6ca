/*
 * Handles the reply to a request that ties a document to the user. On success it reloads the local
 * document by the code given at construction, stores the server's relationship id and notes, and
 * marks the document synced unless it is flagged unassociated. Non-success replies go to an empty
 * handler, and transport failures or cancellations are only logged.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.helpers.Logger;
import com.evdavia.app.helpers.Queries;
import com.evdavia.app.model.EvdaviaDocument;
import com.evdavia.app.network.dto.UserAssociatedDocument;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.emilsjolander.sprinkles.Query;

public class AssociateDocumentResponse implements Callback<UserAssociatedDocument> {

    /**
     * Document code used to look up the local row when the reply arrives; set once in the
     * constructor.
     */
    private String mcDocCode;

    public AssociateDocumentResponse(String code){
        mcDocCode = code;
    }

    @Override
    public void onResponse(Call<UserAssociatedDocument> call, Response<UserAssociatedDocument> response) {
        if(response.isSuccessful()){
            handleSuccessResponse(response.body());
        }else{
            handleFailureResponse(response.code(), response.errorBody());
        }

    }

    @Override
    public void onFailure(Call<UserAssociatedDocument> call, Throwable t) {
        if(call.isCanceled()) Logger.error(AssociateDocumentResponse.class.getSimpleName() + " - request was cancelled");
        else Logger.error(AssociateDocumentResponse.class.getSimpleName() + " - request failed", t);
    }

    private void handleSuccessResponse(UserAssociatedDocument userDoc) {
        // The local document may have been removed meanwhile; then there is nothing to update.
        EvdaviaDocument mcDoc = Query.one(EvdaviaDocument.class, Queries.getDocumentsByCode, mcDocCode).get();
        if(mcDoc == null) return;
        List<String> fieldsToUpdate = new ArrayList<>();
        // A successful reply without a body still reaches the sync-flag step below.
        if(userDoc!=null){
            mcDoc.relationshipId = userDoc.id;
            mcDoc.notes = userDoc.notes;
            fieldsToUpdate.add("relationship_id");
            fieldsToUpdate.add("notes");
        }
        // A document flagged unassociated locally keeps that flag even though the server answered
        // successfully.
        if(mcDoc.userAssociated != EvdaviaDocument.DOCUMENT_UNASSOCIATED){
            mcDoc.userAssociated = EvdaviaDocument.DOCUMENT_SYNCED;
            fieldsToUpdate.add("user_associated");
        }
        // Only the listed columns are written. With nothing to change (null body and unassociated
        // document), no save happens.
        if(fieldsToUpdate.size() > 0) mcDoc.saveAsync(fieldsToUpdate);
    }

    private void handleFailureResponse(int code, ResponseBody responseBody) {
    }
}
