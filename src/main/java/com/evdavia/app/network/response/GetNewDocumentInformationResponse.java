/*
 * Processes a fetched document for the newer document model, storing results through
 * FirebaseFacade. Unsupported newly shared content is deleted by code and a toast is shown.
 * Otherwise the document is downgraded if unpublished, marked recent unless it is a channel,
 * stamped with the current read time and written with updateDocument. Error replies and connection
 * failures post GetDocumentInfoFailureEvent only when notifyError is set and a user is signed in.
 */
package com.evdavia.app.network.response;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.evdavia.app.R;
import com.evdavia.app.event.GetDocumentInfoFailureEvent;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.User;
import com.evdavia.app.network.request.GetCategoryDataRequest;
import com.evdavia.app.newmodel.EvdaviaDocument;

import java.util.Date;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetNewDocumentInformationResponse implements Callback<EvdaviaDocument> {

    /**
     * HTTP status that selects the access-denied message instead of the generic server error.
     */
    private static final int ACCESS_DENIED = 403;

    private boolean notifyError;
    private boolean newContent;
    private boolean openDocument;
    private Activity activity;
    private String modifiedAt;
    private EvdaviaDocument mcDoc;

    public GetNewDocumentInformationResponse(boolean notifyError, boolean newContent, boolean openDocument, String modifiedAt, Activity activity) {
        this.notifyError = notifyError;
        this.newContent = newContent;
        this.openDocument = openDocument;
        this.modifiedAt = modifiedAt;
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<EvdaviaDocument> call, final Response<EvdaviaDocument> response) {

        if (response.isSuccessful()) {
            final EvdaviaDocument mcDoc = response.body();
            // if a content has been shared and it is not supported, delete it
            if (mcDoc != null && newContent && !HelperFunctions.canConsumeCapturedContent(mcDoc)) {
                FirebaseFacade.deleteDocument(mcDoc.getCode());
                Toast.makeText(activity, R.string.document_not_supported, Toast.LENGTH_LONG).show();
                // Returning here means no read time or recent flag is written for unsupported
                // content.
                return;
            }

            // A successful reply with no body is dropped silently.
            if (mcDoc != null) handleSuccessResponse(mcDoc);

        } else {
            handleFailureResponse(response.code(), response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<EvdaviaDocument> call, Throwable t) {
        if (call.isCanceled()) Logger.error(GetNewDocumentInformationResponse.class.getSimpleName() + " - request was cancelled");
        else notifyFailure(R.string.no_connection_to_get_document_data);
    }

    private void handleSuccessResponse(EvdaviaDocument mcDoc) {

        this.mcDoc = mcDoc;

        Logger.info("Document result: \"" + this.mcDoc.title + "\"");

        // check if document is published
        if (!this.mcDoc.isPublished()) {
            // An unpublished document still gets its read time and recent flag written below, but
            // it is not kept on device and not marked new.
            notifyFailure(R.string.document_read_not_published);
            this.mcDoc.keepOnDevice(false);
            this.mcDoc.unsetIsNewDocument();
            newContent = false;
        }

        // Channel documents are stored as not recent; every other document is stored as recent.
        this.mcDoc.setRecent(!this.mcDoc.isChannel());
        this.mcDoc.setReadTime(new Date());

        // All field changes above reach the store through this single call, made after they are
        // all set.
        FirebaseFacade.updateDocument(this.mcDoc);
    }

    private void handleFailureResponse(int code, ResponseBody responseBody) {
        // For example, 403 shows the access-denied text, while 404 or 500 both show the
        // server-error text.
        if (code == ACCESS_DENIED) {
            notifyFailure(R.string.document_access_denied);
        } else {
            notifyFailure(R.string.server_error);
        }
    }

    private void getCategoryDataFromService(String categoryId) {

        if (HelperFunctions.isInternetConnectionAvailable()) {
            // Get the document category in background
            new GetCategoryDataRequest(categoryId).execute();
        }
    }

    /**
     * Posts only when constructed with notifyError true and a user is signed in; otherwise
     * failures are silent.
     */
    private void notifyFailure(@StringRes int errorMessage) {
        if (User.isSigned() && notifyError) {
            EventBus.getDefault().post(new GetDocumentInfoFailureEvent(errorMessage));
        }
    }
}
