/*
 * Signs in with an Evernote id and token, sending both in the request data and also copying them
 * into a map for the shared authentication response handler. Unlike the email sign-in, both
 * entries are put even when they are null or empty.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.network.dto.SignInWithEvernoteRequestData;
import com.evdavia.app.network.response.UserAuthenticationResponse;

import java.util.HashMap;
import java.util.Map;

public class UserSignInWithEvernoteRequest {

    private SignInWithEvernoteRequestData data;

    public UserSignInWithEvernoteRequest(String evernoteId, String evernoteToken){
        data = new SignInWithEvernoteRequestData(evernoteId, evernoteToken);
    }

    public void execute() {
        // The map keys match the ones the other sign-in requests use, so the one handler class can
        // tell the cases apart by key.
        Map<String, String> request = new HashMap<String, String>();
        request.put("evernote_user_id", data.evernoteId);
        request.put("evernote_auth_token", data.evernoteToken);
        EvdaviaApplication.getInstance().getApiClient().loginWithEvernote(data)
                .enqueue(new UserAuthenticationResponse(request));
    }

}
