/*
 * Sends profile changes for the current user, whose id is read from the stored "user_id" value
 * each time execute runs.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.model.User;
import com.evdavia.app.network.dto.UpdateUserProfileRequestData;
import com.evdavia.app.network.response.UpdateUserProfileResponse;

public class UpdateUserProfileDataRequest {

    private UpdateUserProfileRequestData data;

    public UpdateUserProfileDataRequest(UpdateUserProfileRequestData newData){
        this.data = newData;
    }

    public void execute(){
        // Long.parseLong throws NumberFormatException when the stored user_id is null or not
        // numeric, so no request is enqueued in that case.
        EvdaviaApplication.getInstance().getApiClient().updateUserProfileData(Long.parseLong(User.getData("user_id")), data)
                .enqueue(new UpdateUserProfileResponse());
    }

}
