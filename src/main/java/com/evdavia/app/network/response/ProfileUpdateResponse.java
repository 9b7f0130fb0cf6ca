/*
 * A Retrofit callback: onResponse splits replies with a 2xx code from the others, and onFailure
 * separates a cancelled call from a transport or conversion error, logging the throwable only for
 * the latter.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.helpers.Logger;
import com.evdavia.app.network.dto.ProfileRequestData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs the outcome of a v2 profile update; nothing is posted or saved.
 */
public class ProfileUpdateResponse implements Callback<ProfileRequestData> {

    private static final String TAG = ProfileUpdateResponse.class.getSimpleName();

    @Override
    public void onResponse(Call<ProfileRequestData> call, Response<ProfileRequestData> response) {
        if (response.isSuccessful()) {
            handleSuccessResponse(response.body());
        } else {
            handleFailureResponse(response.code(), response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<ProfileRequestData> call, Throwable t) {
        if (call.isCanceled()) {
            Logger.error(TAG + " - request was cancelled");
        } else {
            Logger.error(TAG + " - profile update failed", t);
        }
    }

    private void handleSuccessResponse(ProfileRequestData resultData) {
        // The body may be null, as for a 204 reply, so the modification time is logged only when
        // present.
        Logger.debug(TAG + " - profile updated" + (resultData != null ? " at " + resultData.modifiedAt : ""));
    }

    private void handleFailureResponse(int code, ResponseBody responseBody) {
        Logger.warning(TAG + " - profile update refused, response code " + code);
    }
}
