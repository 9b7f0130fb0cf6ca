/*
 * Reply to an event post, holding only the returned message text.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;

public class EventHubDataResponse {

    @SerializedName("message")
    public String message;

}
