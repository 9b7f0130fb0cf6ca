/*
 * Handles the event hub's reply to a notification by logging only. Successes note whether a body
 * arrived, error replies log the status code and error body, and transport failures log either the
 * cancellation or the throwable. No state changes and no event is posted.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.helpers.Logger;
import com.evdavia.app.network.dto.EventHubDataResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventNotifyHubResponse implements Callback<EventHubDataResponse> {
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
        // Cancelled calls get a fixed message; any other failure is logged together with its
        // throwable.
        if(call.isCanceled()) Logger.error(EventNotifyHubResponse.class.getSimpleName() + " - request was cancelled");
        else Logger.error(TAG + " Failure on Notify Event Hub", t);
    }

    private void handleSuccessResponse(EventHubDataResponse dataResponse) {
        if(dataResponse != null){
            Logger.debug(TAG + " Received response from event notify hub");

        }else{
            Logger.debug(TAG + " Received nothing as response from event notify hub");
        }

    }

    private void handleFailureResponse(int code, ResponseBody responseBody) {
        Logger.debug(TAG + " Failure on Notify Event Hub " + Integer.toString(code) + " / " + responseBody.toString());
    }
}
