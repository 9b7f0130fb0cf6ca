/*
 * Signs in with a Facebook id and token, sending both in the request data and copying them into a
 * map for the shared authentication response handler. Both entries are put even when they are null
 * or empty.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.network.dto.SignInWithFacebookRequestData;
import com.evdavia.app.network.response.UserAuthenticationResponse;

import java.util.HashMap;
import java.util.Map;

public class UserSignInWithFacebookRequest {

    private SignInWithFacebookRequestData data;

    public UserSignInWithFacebookRequest(String facebookId, String facebookToken){
        data = new SignInWithFacebookRequestData(facebookId, facebookToken);
    }

    public void execute() {
        // These keys are the same ones the email sign-in adds when Facebook values are set.
        Map<String, String> request = new HashMap<String, String>();
        request.put("facebook_id", data.facebookId);
        request.put("facebook_token", data.facebookToken);
        EvdaviaApplication.getInstance().getApiClient().loginWithFacebook(data)
                .enqueue(new UserAuthenticationResponse(request));
    }

}
