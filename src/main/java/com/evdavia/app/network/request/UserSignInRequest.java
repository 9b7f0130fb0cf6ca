/*
 * Signs in with email and password and can also carry social ids and tokens, but only the
 * credentials object goes to the login call. execute builds a separate map of the email and any
 * non-empty social values and hands it to the authentication response handler. The setters
 * therefore have an effect only when called before execute.
 */
package com.evdavia.app.network.request;

import android.support.annotation.Nullable;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.network.dto.AuthenticationRequestData;
import com.evdavia.app.network.response.UserAuthenticationResponse;

import java.util.HashMap;
import java.util.Map;

public class UserSignInRequest {

    private AuthenticationRequestData data;
    /**
     * Each of these fields stays null until its setter runs. execute skips a field that is null
     * and also one that is empty.
     */
    @Nullable private String fbUserId    = null;
    @Nullable private String fbAuthToken = null;
    @Nullable private String gglUserId   = null;
    @Nullable private String gglIdToken  = null;


    public UserSignInRequest(String email, String password){
        data = new AuthenticationRequestData(email, password);
    }

    public void setFacebookUserId (@Nullable String facebookUserId) {
        this.fbUserId = facebookUserId;
    }

    public void setFacebookAuthToken (@Nullable String facebookAuthToken) {
        this.fbAuthToken = facebookAuthToken;
    }

    public void setGoogleUserId (@Nullable String googleUserId) {
        this.gglUserId = googleUserId;
    }

    public void setGoogleIdToken (@Nullable String googleIdToken) {
        this.gglIdToken = googleIdToken;
    }

    public void execute() {
        // This map is not sent with the login call; only the response handler receives it. For
        // example, with only a Google id set, the map holds user_email and google_id.
        Map<String, String> request = new HashMap<>();
        request.put("user_email", data.email);
        if (fbUserId!=null && !fbUserId.isEmpty ())
            request.put("facebook_id", fbUserId);
        if (fbAuthToken!=null && !fbAuthToken.isEmpty ())
            request.put("facebook_token", fbAuthToken);
        if (gglUserId!=null && !gglUserId.isEmpty ())
            request.put("google_id", gglUserId);
        if (gglIdToken!=null && !gglIdToken.isEmpty ())
            request.put("google_id_token", gglIdToken);

        EvdaviaApplication.getInstance().getApiClient().login(data)
                .enqueue(new UserAuthenticationResponse(request));
    }
}
