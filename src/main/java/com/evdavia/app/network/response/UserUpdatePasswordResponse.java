/*
 * Reacts to a password change reply: success marks the stored account type as "DFT" through
 * User.saveData and posts a successful UpdateUserPasswordEvent, HTTP errors post a typed failure,
 * and transport failures post a network failure unless the call was cancelled.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.event.UpdateUserPasswordEvent;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.User;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserUpdatePasswordResponse implements Callback<ResponseBody> {

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if(response.isSuccessful()) {
            handleSuccessResponse(response.body());
        }
        else {
            handleFailureResponse(response.code(), response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (call.isCanceled()) {
            Logger.error(UserUpdatePasswordResponse.class.getSimpleName() + " - request was cancelled");
        } else {
            EventBus.getDefault().post(new UpdateUserPasswordEvent(false, UpdateUserPasswordEvent.NO_NETWORK_CONNECTION_FAILURE));
        }
    }

    private void handleSuccessResponse(ResponseBody result) {
        // A fresh map holding only account_type is passed to User.saveData; the reply body is not
        // read.
        Map<String, String> userData = new HashMap<>();
        userData.put("account_type", "DFT");

        User.saveData(userData);
        EventBus.getDefault().post(new UpdateUserPasswordEvent(true));
    }

    private void handleFailureResponse(int errorCode, ResponseBody errorBody) {
        int errorType;

        // Chained check: 401 means the current password was wrong, 404 an unknown user, and
        // anything else, such as 500, a server error.
        errorType = errorCode == 401
                ? UpdateUserPasswordEvent.INVALID_CURRENT_PASSWORD_FAILURE
                : errorCode == 404
                ? UpdateUserPasswordEvent.USER_NOT_FOUND_FAILURE
                : UpdateUserPasswordEvent.SERVER_ERROR_FAILURE;

        EventBus.getDefault().post(new UpdateUserPasswordEvent(false, errorType));
    }
}
