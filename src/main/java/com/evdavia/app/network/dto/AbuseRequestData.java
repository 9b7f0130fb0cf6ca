/*
 * Carries an abuse report: the reporter's email plus the id and title of the reported document,
 * which Gson writes under the JSON keys shown on each field.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;

public class AbuseRequestData {

    @SerializedName("email")
    public String email;
    @SerializedName("document_id")
    public String id;
    @SerializedName("document_title")
    public String title;

    public AbuseRequestData(String email,
                            String id,
                            String title) {
        this.email = email;
        this.id = id;
        this.title = title;
    }

}
