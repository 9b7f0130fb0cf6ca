/*
 * Handles the event hub's reply to a delete notification. A non-null body becomes a
 * DeleteDocumentEvent on the default EventBus carrying the reply's message, and error replies are
 * logged at debug level. A cancelled call is logged; any other transport failure produces neither
 * a log line nor an event.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.event.DeleteDocumentEvent;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.network.dto.EventHubDataResponse;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventNotifyHubDeleteResponse implements Callback<EventHubDataResponse> {
    /**
     * Log prefix taken from the response DTO's simple name, not from this class.
     */
    private final static String TAG = EventHubDataResponse.class.getSimpleName();

    @Override
    public void onResponse(Call<EventHubDataResponse> call, Response<EventHubDataResponse> response) {
        if(response.isSuccessful()){
            handleSuccessResponse(response.body());
        }else{
            handleFailureResponse(response.code(), response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<EventHubDataResponse> call, Throwable t) {
        if(call.isCanceled()) Logger.error(EventNotifyHubDeleteResponse.class.getSimpleName() + " - request was cancelled");
    }

    private void handleSuccessResponse(EventHubDataResponse dataResponse) {
        // Notify Delete Document
        if(dataResponse != null){
            Logger.debug(TAG + " Received response from event notify hub");

            // Subscribers get the reply's message text as the event payload; an empty body posts
            // nothing.
            EventBus.getDefault().post(new DeleteDocumentEvent(dataResponse.message));

        }else{
            Logger.debug(TAG + " Received nothing as response from event notify hub");
        }

    }

    private void handleFailureResponse(int code, ResponseBody responseBody) {
        Logger.debug(TAG + " Failure on Notify Event Hub " + Integer.toString(code) + " / " + responseBody.toString());
    }
}
