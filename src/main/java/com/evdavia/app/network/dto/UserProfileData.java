/*
 * Profile entry read from a list reply, holding the account type, linked external account ids and
 * tokens, the ads flag, the id and the state.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;

public class UserProfileData {

    @SerializedName("account_type")
    public String accountType;

    @SerializedName("facebook_id")
    public String facebookId;
    @SerializedName("facebook_token")
    public String facebookToken;

    @SerializedName("google_id")
    public String googleId;
    @SerializedName("google_id_token")
    public String googleIdToken;

    /**
     * This field is read as a String, while UpdateUserProfileRequestData sends the same key as a
     * Boolean.
     */
    @SerializedName("ads_from_partners")
    public String ads_from_partners;

    public long id;
    public String state;

}
