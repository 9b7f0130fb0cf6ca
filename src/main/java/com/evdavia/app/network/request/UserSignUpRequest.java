/*
 * Registers an account with email and password, attaching device build details and the app flavor
 * label to the request data at construction. execute then sends that data and gives the response
 * handler a map that holds only the email.
 */
package com.evdavia.app.network.request;

import android.os.Build;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.network.dto.AuthenticationRequestData;
import com.evdavia.app.network.response.UserAuthenticationResponse;

import java.util.HashMap;
import java.util.Map;

public class UserSignUpRequest {

    private AuthenticationRequestData data;

    public UserSignUpRequest(String email, String password) {
        data = new AuthenticationRequestData(email, password);
        // This must run after data is created, because it writes into data's fields.
        collectDeviceData();
    }

    public void execute() {
        Map<String, String> request = new HashMap<String, String>();
        request.put("user_email", data.email);
        EvdaviaApplication.getInstance().getApiClient().signup(data)
                .enqueue(new UserAuthenticationResponse(request));
    }

    private void collectDeviceData() {
        // Build values describe the device the app runs on, so every sign-up from one device
        // carries the same details.
        data.device       = Build.DEVICE;
        data.model        = Build.MODEL;
        data.product      = Build.PRODUCT;
        data.manufacturer = Build.MANUFACTURER;
        data.app_label    = HelperFunctions.getFlavor();
    }

}
