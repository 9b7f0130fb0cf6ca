/*
 * Fetches the profile through the v2 API client and hands the reply to ProfileGetResponse, built
 * with its no-argument constructor.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.network.response.ProfileGetResponse;

public class ProfileGetRequest {

    public ProfileGetRequest(){}

    public void execute() {
        EvdaviaApplication.getInstance().getApiClientV2().getProfileData()
                .enqueue(new ProfileGetResponse());
    }
}
