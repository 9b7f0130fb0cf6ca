/*
 * Profile update body with linked external account ids and tokens, plus the ads opt-in flag.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;

public class UpdateUserProfileRequestData {

    @SerializedName("google_id")
    public String googleId;
    @SerializedName("google_id_token")
    public String googleIdToken;

    @SerializedName("facebook_id")
    public String facebookId;
    @SerializedName("facebook_token")
    public String facebookToken;

    /**
     * This is a boxed Boolean, so it can stay null and be omitted under Gson's default settings.
     */
    @SerializedName("ads_from_partners")
    public Boolean ads_from_partners;

}
