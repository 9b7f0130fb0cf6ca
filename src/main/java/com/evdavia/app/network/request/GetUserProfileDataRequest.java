/*
 * Fetches user profile data from the API client without parameters and routes the reply to
 * GetUserProfileResponse.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.network.response.GetUserProfileResponse;

public class GetUserProfileDataRequest {

    public GetUserProfileDataRequest(){}

    public void execute(){
        EvdaviaApplication.getInstance().getApiClient().getUserProfileData()
                .enqueue(new GetUserProfileResponse());
    }

}
