/*
 * Processes a fetched document's details. Unsupported newly shared content is deleted with a
 * toast; otherwise the document takes its category id from the type URI, is downgraded when not
 * published, and has selected columns saved asynchronously. After the save, the category is
 * fetched and newly shared content is kept on device according to the offline preference. The
 * document may be opened in the given activity, and UpdateDocumentContentEvent is posted when the
 * server's modified time differs from the one passed in.
 */
package com.evdavia.app.network.response;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.evdavia.app.R;
import com.evdavia.app.event.GetDocumentInfoFailureEvent;
import com.evdavia.app.event.UpdateDocumentContentEvent;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.EvdaviaDocument;
import com.evdavia.app.model.User;
import com.evdavia.app.network.request.GetCategoryDataRequest;
import com.evdavia.app.view.util.ViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.emilsjolander.sprinkles.Model;

public class GetDocumentInformationResponse implements Callback<EvdaviaDocument> {

    private boolean notifyError;
    /**
     * True when the document was just shared to the app. It is cleared for unpublished documents,
     * so the saved callback neither marks them new nor applies the offline preference.
     */
    private boolean newContent;
    private boolean openDocument;
    private Activity activity;
    /**
     * Modified time known before the request, in yyyy-MM-dd'T'HH:mm:ss form; null skips the change
     * check.
     */
    private String modifiedAt;
    /**
     * Set in handleSuccessResponse and read later by the saved callback.
     */
    private EvdaviaDocument mcDoc;

    /**
     * Only these columns are written by the save in handleSuccessResponse; other columns of the
     * stored row keep their local values.
     */
    private final List<String> mcDocFieldsToSave = Arrays.asList("code", "cover_url", "author", "id", "modified_at",
            "file_location", "qrcode_location", "webform_url", "resource_uri", "status", "title", "type", "notebook_id",
            "valid_to", "share_enabled", "links", "is_new_document", "content_type", "contact", "redirect", "links");

    public GetDocumentInformationResponse(boolean notifyError, boolean newContent, boolean openDocument, String modifiedAt, Activity activity) {
        this.notifyError = notifyError;
        this.newContent = newContent;
        this.openDocument = openDocument;
        this.modifiedAt = modifiedAt;
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<EvdaviaDocument> call, final Response<EvdaviaDocument> response) {

        if(response.isSuccessful()){
            final EvdaviaDocument mcDoc = response.body();
            // if a content has been shared and it is not supported, delete it
            if(mcDoc != null && newContent && !HelperFunctions.canConsumeCapturedContent(mcDoc)){
                mcDoc.delete();
                Toast.makeText(activity, R.string.document_not_supported, Toast.LENGTH_LONG).show();
                // Returning here skips the save, the category fetch and the opening for
                // unsupported content.
                return;
            }

            // A successful reply with no body is ignored, with no event or toast.
            if(mcDoc != null)handleSuccessResponse(mcDoc);

        }else{
            handleFailureResponse(response.code(), response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<EvdaviaDocument> call, Throwable t) {
        if(call.isCanceled()) Logger.error(GetDocumentInformationResponse.class.getSimpleName() + " - request was cancelled");
        else notifyFailure(R.string.no_connection_to_get_document_data);
    }

    private void handleSuccessResponse(EvdaviaDocument mcDoc) {

        this.mcDoc = mcDoc;

        Logger.info("Document result: \"" + this.mcDoc.title + "\"");

        // gets the last section of the notebook uri (ID of the category)
        String[] splitted = mcDoc.type.split("/");
        // For example, a type ending in "/42" yields 42 as categoryId; a non-numeric last segment
        // makes parseLong throw NumberFormatException.
        final String notebookId = splitted[splitted.length - 1];
        this.mcDoc.categoryId = Long.parseLong(notebookId);

        // check if document is published
        if (!"pub".equals(mcDoc.status)) {
            // An unpublished document is still saved, but it is not kept on device, not shareable
            // and not marked new.
            notifyFailure(R.string.document_read_not_published);
            this.mcDoc.keepOnDevice(false);
            this.mcDoc.disableSharing();
            this.mcDoc.unsetIsNewDocument();
            newContent = false;
        }
        // updates the document
        this.mcDoc.saveAsync(mcDocFieldsToSave, new Model.OnSavedCallback() {
            @Override
            public void onSaved() {
                // The category request starts only after the row is saved, and only when a
                // connection is available.
                getCategoryDataFromService(notebookId);
                // The preference is stored as text. Only exactly "true" enables offline saving,
                // and a missing value counts as false.
                boolean automaticOffline = Boolean.TRUE.toString().equals(User.getData("automatic_offline_contents"));
                if (newContent) {
                    // Check the user preference to automatically save content offline when content is shared
                    GetDocumentInformationResponse.this.mcDoc.keepOnDevice(automaticOffline);
                    GetDocumentInformationResponse.this.mcDoc.setIsNewDocument();
                }
            }
        });

        // for changes in documents being previously seen
        if (openDocument && !activity.isFinishing() && !mcDoc.contentType.equals("channel")) {
            // Opening does not wait for the asynchronous save above. Channel documents are never
            // opened here, and neither is anything while the activity is finishing.
            ViewHelper.showDocument(activity, mcDoc);
        }

        if(modifiedAt != null){
            // The pattern has no zone or fraction, so both strings are read in the default time
            // zone and any text after the seconds is ignored.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            Date d1 = null;
            Date d2 = null;
            try {
                d1 = sdf.parse(modifiedAt);
                d2 = sdf.parse(mcDoc.modifiedAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If either string fails to parse, the stack trace is printed and no event is posted.
            if(d1 != null && d2 != null) {
                // Any difference, newer or older, posts the update event; only equal instants post
                // nothing.
                long diff = d1.compareTo(d2);
                if (diff != 0)
                    EventBus.getDefault().post(new UpdateDocumentContentEvent());
            }

        }
        mcDoc.isChannel();
    }

    private void handleFailureResponse(int code, ResponseBody responseBody) {
        // The status code and body are not read; every error reply gets the server-error message.
        notifyFailure(R.string.server_error);
    }

    private void getCategoryDataFromService(String categoryId) {

        if (HelperFunctions.isInternetConnectionAvailable()) {
            // Get the document category in background
            new GetCategoryDataRequest(categoryId).execute();
        }
    }

    /**
     * The notifyError flag from the constructor lets a caller silence these events.
     */
    private void notifyFailure(@StringRes int errorMessage) {
        if (User.isSigned() && notifyError) {
            EventBus.getDefault().post(new GetDocumentInfoFailureEvent(errorMessage));
        }
    }
}
