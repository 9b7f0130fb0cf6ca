/*
 * Fetches one contact's data by code through the v2 API client and routes the reply to
 * ProfileGetResponse with its flag set to false.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.network.response.ProfileGetResponse;

public class ContactGetRequest {
    private String code;

    public ContactGetRequest (String code){
        this.code = code;
    }

    public void execute() {
        EvdaviaApplication.getInstance().getApiClientV2().getContactData(code).enqueue(new ProfileGetResponse(false));
    }
}
