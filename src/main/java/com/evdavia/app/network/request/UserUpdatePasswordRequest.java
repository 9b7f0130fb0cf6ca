/*
 * Sends the old, new and confirmation passwords together to the API client's updatePassword call
 * and routes the reply to UserUpdatePasswordResponse. This class does not compare the new and
 * confirmation passwords before sending them.
 */
package com.evdavia.app.network.request;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.network.dto.UpdatePasswordRequestData;
import com.evdavia.app.network.response.UserUpdatePasswordResponse;

public class UserUpdatePasswordRequest{

    public UpdatePasswordRequestData data;

    public UserUpdatePasswordRequest(String oldPassword, String newPassword, String confirmPassword){
        data = new UpdatePasswordRequestData(oldPassword, newPassword, confirmPassword);
    }
    
    public void execute(){
        EvdaviaApplication.getInstance().getApiClient().updatePassword(data)
                .enqueue(new UserUpdatePasswordResponse());
    }

}
