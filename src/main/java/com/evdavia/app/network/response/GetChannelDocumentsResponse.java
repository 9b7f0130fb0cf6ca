/*
 * Turns the channel-documents reply into a GetChannelDocumentEvent on the default EventBus.
 * Success posts true with the parsed data. Error replies and transport failures, cancellations
 * included, post false, and only when a user is signed in.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.event.GetChannelDocumentEvent;
import com.evdavia.app.model.User;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetChannelDocumentsResponse implements Callback<GetChannelDocumentsDataResponse> {

    @Override
    public void onResponse(Call<GetChannelDocumentsDataResponse> call, Response<GetChannelDocumentsDataResponse> response) {
        if(response.isSuccessful()){
            handleSuccessResponse(response.body());
        }else{
            handleFailureResponse(response.code(), response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<GetChannelDocumentsDataResponse> call, Throwable t) {
        if(User.isSigned())EventBus.getDefault().post(new GetChannelDocumentEvent(false));
    }

    private void handleFailureResponse(int code, ResponseBody responseBody) {
        if(User.isSigned())EventBus.getDefault().post(new GetChannelDocumentEvent(false));
    }

    private void handleSuccessResponse(GetChannelDocumentsDataResponse response){

        System.out.println(response.count);

        // Unlike the failure paths, success posts whether or not a user is signed in.
        EventBus.getDefault().post(new GetChannelDocumentEvent(true, response));
    }

}
