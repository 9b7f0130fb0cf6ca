/*
 * Finishes removing a document the user has unassociated: on success, or when the server answers
 * 404 because the document is already gone there, it unsubscribes the document's Firebase topic
 * and then deletes the local record asynchronously. Other error codes and transport failures leave
 * the local document untouched.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.EvdaviaDocument;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UnassociateDocumentResponse implements Callback<ResponseBody>{

    private static final String TAG = UnassociateDocumentResponse.class.getSimpleName();

    /**
     * The local document to clean up; it must be non-null because every cleanup path dereferences
     * it.
     */
    private EvdaviaDocument mcDoc;

    public UnassociateDocumentResponse(EvdaviaDocument mcDoc) {
        this.mcDoc = mcDoc;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if(response.isSuccessful()) {
            handleSuccessResponse(response.body());
        } else {
            handleFailureResponse(response.code(), response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (call.isCanceled()) {
            Logger.error(TAG + " - request was cancelled");
        }
    }

    private void handleSuccessResponse(ResponseBody resultData) {
        // Same two steps, in the same order, as the 404 branch below.
        unsubscribeTopicOnFirebase();
        Logger.debug(TAG + " - STEP #2 -> Delete Evdavia on Database");
        mcDoc.deleteAsync();
    }

    private void handleFailureResponse(int errorCode, ResponseBody errorBody) {
        // Document no longer exists on the server: clean up locally as well
        if(errorCode == 404) {
            unsubscribeTopicOnFirebase();
            mcDoc.deleteAsync();
        }
    }

    private void unsubscribeTopicOnFirebase() {
        mcDoc.unsubscribeOnFirebase();
        Logger.debug(TAG + " - Unsubscribed \"" + mcDoc.code + "\" topic" );
    }
}
