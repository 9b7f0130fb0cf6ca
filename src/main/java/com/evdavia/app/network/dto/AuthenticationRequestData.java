/*
 * Email-and-password login body; the constructor also stamps the build flavor as app_label.
 */
package com.evdavia.app.network.dto;

import com.evdavia.app.helpers.HelperFunctions;

public class AuthenticationRequestData {

    public String email;
    public String password;

    public String app_label;
    public String manufacturer;
    public String model;
    public String device;
    public String product;

    public AuthenticationRequestData(String email, String password) {
        this.email = email;
        this.password = password;

        // The device fields stay null unless a caller sets them after construction, and Gson omits
        // nulls by default.
        this.app_label = HelperFunctions.getFlavor();
    }

}
