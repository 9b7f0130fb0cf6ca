/*
 * A Retrofit callback that only logs: a 2xx reply at debug with the user id when a body came back,
 * another code as a warning with that code, a cancelled call as an error without its cause, and
 * any other failure as an error with its throwable.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.helpers.Logger;
import com.evdavia.app.network.dto.UserProfileData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs the outcome of a v1 user profile update (social ids, ads preference); nothing is posted or
 * saved.
 */
public class UpdateUserProfileResponse implements Callback<UserProfileData> {

    private static final String TAG = UpdateUserProfileResponse.class.getSimpleName();

    @Override
    public void onResponse(Call<UserProfileData> call, Response<UserProfileData> response) {
        if (response.isSuccessful()) {
            handleSuccessResponse(response.body());
        } else {
            handleFailureResponse(response.code(), response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<UserProfileData> call, Throwable t) {
        if (call.isCanceled()) {
            Logger.error(TAG + " - request was cancelled");
        } else {
            Logger.error(TAG + " - user profile update failed", t);
        }
    }

    private void handleSuccessResponse(UserProfileData userData) {
        // A 2xx reply can carry no body, for example a 204, hence the null check before reading
        // id.
        Logger.debug(TAG + " - user profile updated" + (userData != null ? " for user " + userData.id : ""));
    }

    private void handleFailureResponse(int code, ResponseBody responseBody) {
        Logger.warning(TAG + " - user profile update refused, response code " + code);
    }
}
