/*
 * Completes sign-in or sign-up: on success it merges the returned tokens and identity into the
 * caller's userData map, persists it via User.saveData and posts a successful
 * UserAuthenticationEvent. HTTP errors post a failure event typed by status code, and transport
 * failures post a network failure, while cancelled calls only log.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.event.UserAuthenticationEvent;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.User;
import com.evdavia.app.network.dto.AuthenticationResponseData;

import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAuthenticationResponse implements Callback<AuthenticationResponseData> {

    /**
     * Supplied by the caller and written into in place, so any entries it already holds are saved
     * along with the new ones.
     */
    private Map<String, String> userData;

    public UserAuthenticationResponse(Map<String, String> userData) {
        this.userData = userData;
    }

    @Override
    public void onResponse(Call<AuthenticationResponseData> call, Response<AuthenticationResponseData> response) {
        if (response.isSuccessful()) {
            handleSuccessResponse(response.body());
        } else {
            handleFailureResponse(response.code(), response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<AuthenticationResponseData> call, Throwable t) {
        if (call.isCanceled()) {
            Logger.error(UserAuthenticationResponse.class.getSimpleName() + " - request was cancelled");
        } else {
            // A network failure posts NO_NETWORK_CONNECTION_FAILURE; cancellations post nothing.
            EventBus.getDefault().post(new UserAuthenticationEvent(false, UserAuthenticationEvent.NO_NETWORK_CONNECTION_FAILURE));
        }
    }

    private void handleSuccessResponse(AuthenticationResponseData responseData) {
        // These three keys are set on every success; the next two only when the server sent a
        // value, so an existing entry is kept otherwise.
        userData.put("user_api_token", responseData.token);
        userData.put("user_api_token_v2", responseData.tokenV2);
        userData.put("user_id", responseData.profileId);

        if(responseData.accountType != null) {
            userData.put("account_type", responseData.accountType);
        }

        if(responseData.email != null) {
            userData.put("user_email", responseData.email);
        }

        User.saveData(userData);
        EventBus.getDefault().post(new UserAuthenticationEvent(true));
    }

    private void handleFailureResponse(int errorCode, ResponseBody errorBody) {
        int type;

        // Maps HTTP status codes to authentication error types
        switch (errorCode) {
            case 404:
                type = UserAuthenticationEvent.SIGN_IN_FAILURE;
                break;
            case 401:
                type = UserAuthenticationEvent.AUTHENTICATION_FAILURE;
                break;
            case 403:
                type = UserAuthenticationEvent.USER_NOT_ALLOWED_FAILURE;
                break;
            case 400:
                type = UserAuthenticationEvent.SIGN_UP_FAILURE;
                break;
            default:
                // Any other code lands here; for example 500 or 409 both become
                // SERVER_ERROR_FAILURE.
                type = UserAuthenticationEvent.SERVER_ERROR_FAILURE;
        }

        // Every HTTP error posts exactly one failure event; unlike the success path, userData is
        // left unchanged.
        EventBus.getDefault().post(new UserAuthenticationEvent(false, type));
    }

}
