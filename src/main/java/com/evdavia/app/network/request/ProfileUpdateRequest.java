/*
 * Sends caller-built profile data to the v2 API client's update call. The data field is public and
 * held by reference, so whatever it holds when execute runs is what gets sent.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.network.dto.ProfileRequestData;
import com.evdavia.app.network.response.ProfileUpdateResponse;

public class ProfileUpdateRequest {
    public ProfileRequestData data;

    public ProfileUpdateRequest(ProfileRequestData newProfileData){
        data = newProfileData;
    }

    public void execute() {
        EvdaviaApplication.getInstance().getApiClientV2().updateProfileData(data)
                .enqueue(new ProfileUpdateResponse());
    }
}
