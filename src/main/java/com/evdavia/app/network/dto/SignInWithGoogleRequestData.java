/*
 * Sign-in body pairing an external account id with its id token.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;

public class SignInWithGoogleRequestData {

    @SerializedName("google_id")
    public String googleId;
    @SerializedName("google_id_token")
    public String googleIdToken;

    @SerializedName("app_label")
    public String appLabel;

    public SignInWithGoogleRequestData(String googleId,
                                       String googleIdToken) {
        this.googleId = googleId;
        this.googleIdToken = googleIdToken;

        // app_label is a fixed string here, so every build sends the same label whatever its
        // flavor.
        appLabel = "bnibrasil";
    }

}
