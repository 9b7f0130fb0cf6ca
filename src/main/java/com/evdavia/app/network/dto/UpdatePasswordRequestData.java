/*
 * Password change body holding the current and new passwords plus the user's token; the keys are
 * camel case, except usertoken, which is all lower case.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;

public class UpdatePasswordRequestData {

    @SerializedName("currentPassword")
    public String currentPassword;
    @SerializedName("newPassword")
    public String newPassword;
    @SerializedName("usertoken")
    public String userToken;

    public UpdatePasswordRequestData(String currentPassword, String newPassword, String userToken) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.userToken = userToken;
    }

}
