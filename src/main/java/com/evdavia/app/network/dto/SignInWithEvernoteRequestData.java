/*
 * Sign-in body carrying an external account id and its token under the two snake-case keys shown,
 * both set once by the constructor.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;

public class SignInWithEvernoteRequestData {

    @SerializedName("evernote_id")
    public String evernoteId;
    @SerializedName("evernote_token")
    public String evernoteToken;

    public SignInWithEvernoteRequestData(String evernoteId,
                                         String evernoteToken) {
        this.evernoteId = evernoteId;
        this.evernoteToken = evernoteToken;
    }

}
