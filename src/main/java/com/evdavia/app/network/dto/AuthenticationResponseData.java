/*
 * Login reply read by Gson; tokenV2, accountType and profileId come from snake-case keys, while
 * token and email use their own names.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;

public class AuthenticationResponseData {

    @SerializedName("token_v2")
    public String tokenV2;
    public String token;

    @SerializedName("account_type")
    public String accountType;

    @SerializedName("profile_id")
    public String profileId;

    public String email;

}
