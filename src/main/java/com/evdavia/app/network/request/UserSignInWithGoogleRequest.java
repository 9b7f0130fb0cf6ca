/*
 * Signs in with a Google id and ID token, sending both in the request data and copying them into a
 * map for the shared authentication response handler. Both entries are put even when they are null
 * or empty.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.network.dto.SignInWithGoogleRequestData;
import com.evdavia.app.network.response.UserAuthenticationResponse;

import java.util.HashMap;
import java.util.Map;

public class UserSignInWithGoogleRequest {

    private SignInWithGoogleRequestData data;

    public UserSignInWithGoogleRequest(String googleId, String googleIdToken){
        data = new SignInWithGoogleRequestData(googleId, googleIdToken);
    }

    public void execute() {
        // These keys are the same ones the email sign-in adds when Google values are set.
        Map<String, String> request = new HashMap<String, String>();
        request.put("google_id", data.googleId);
        request.put("google_id_token", data.googleIdToken);
        EvdaviaApplication.getInstance().getApiClient().loginWithGoogle(data)
                .enqueue(new UserAuthenticationResponse(request));
    }

}
