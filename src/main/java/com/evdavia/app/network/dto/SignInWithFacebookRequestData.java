/*
 * Sign-in body for an external account id and token; unlike the email login, its app label is a
 * fixed string rather than the build flavor.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;

public class SignInWithFacebookRequestData {

    @SerializedName("facebook_id")
    public String facebookId;
    @SerializedName("facebook_token")
    public String facebookToken;

    @SerializedName("app_label")
    public String appLabel;

    public SignInWithFacebookRequestData(String id, String token) {
        facebookId = id;
        facebookToken = token;
        appLabel = "bnibrasil";
    }

}
