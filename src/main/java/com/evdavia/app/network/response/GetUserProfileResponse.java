package com.evdavia.app.network.response;

import com.evdavia.app.event.GetUserDataEvent;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.User;
import com.evdavia.app.network.dto.GetUserProfileResponseData;
import com.evdavia.app.network.dto.UpdateUserProfileRequestData;
import com.evdavia.app.network.dto.UserProfileData;
import com.evdavia.app.network.request.UpdateUserProfileDataRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Syncs the server profile into local user data and pushes locally newer credentials back.
 */
public class GetUserProfileResponse implements Callback<GetUserProfileResponseData> {
    @Override
    public void onResponse(Call<GetUserProfileResponseData> call, Response<GetUserProfileResponseData> response) {
        if(response.isSuccessful()){
            handleSuccessResponse(response.body());
        }else{
            handleFailureResponse(response.code(), response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<GetUserProfileResponseData> call, Throwable t) {
        if(call.isCanceled()) Logger.error(GetUserProfileResponse.class.getSimpleName() + " - request was cancelled");
        else Logger.error(GetUserProfileResponse.class.getSimpleName() + " - request failed", t);
    }

    private void handleSuccessResponse(GetUserProfileResponseData dataResponse) {

        // Assumes objects is non-null; an empty list produces no event at all.
        if(dataResponse.objects.size() > 0){
            UserProfileData userData = dataResponse.objects.get(0);
            Map<String, String> userMap = new HashMap<>();
            userMap.put("user_id", String.valueOf(userData.id));

            if(userData.accountType != null) userMap.put("account_type", userData.accountType);

            // A choice made on the device is kept, and sent below when the server differs; without
            // one the server value is stored, else an empty string once so the key exists.
            String adsFromPartner = User.getData("ads_from_partner");
            boolean choiceOnDevice = Boolean.TRUE.toString().equals(adsFromPartner) || Boolean.FALSE.toString().equals(adsFromPartner);
            if(userData.ads_from_partners != null && !choiceOnDevice){
                userMap.put("ads_from_partner", userData.ads_from_partners);
            }else if(adsFromPartner == null){ //if the ads preference has not been saved in the DB yet
                userMap.put("ads_from_partner", "");
            }

            // Local data is saved before comparing, but the compared keys are not among those
            // written, so the comparison still sees device values.
            User.saveData(userMap);
            checkAndUpdateUserData(userData);
            // Success event is posted even if an update request is sent afterwards.
            EventBus.getDefault().post(new GetUserDataEvent(true, userData.state));
        }
    }

    private void handleFailureResponse(int code, ResponseBody responseBody) {
        if(User.isSigned()) EventBus.getDefault().post(new GetUserDataEvent(false));
    }

    /**
     * Builds one update request only for fields where the device holds a full pair differing from
     * the server.
     */
    private void checkAndUpdateUserData(UserProfileData userFromServer){
        UpdateUserProfileRequestData updateRequestData = null;

        // check if the facebook data from user fetched from server equals the facebook data from the user stored in device
        String facebookId = User.getData("facebook_id");
        String facebookToken = User.getData("facebook_token");

        // Both id and token must be stored locally; a mismatch in either sends both.
        if(facebookId != null && facebookToken != null
                && (!facebookId.equals(userFromServer.facebookId)
                || !facebookToken.equals(userFromServer.facebookToken))){

            if(updateRequestData == null) updateRequestData = new UpdateUserProfileRequestData();

            updateRequestData.facebookId = facebookId;
            updateRequestData.facebookToken = facebookToken;
        }

        // check if the google data from user fetched from server equals the google data from the user stored in device
        String googleId = User.getData("google_id");
        String googleIdToken = User.getData("google_id_token");

        if(googleId != null && googleIdToken != null
                && (!googleId.equals(userFromServer.googleId)
                || !googleIdToken.equals(userFromServer.googleIdToken))){

            if(updateRequestData == null) updateRequestData = new UpdateUserProfileRequestData();

            updateRequestData.googleId = googleId;
            updateRequestData.googleIdToken = googleIdToken;
        }

        // check if the ads preference changed, if it did, it needs to be updated on server
        String adsFromPartners = User.getData("ads_from_partner");
        // Only an explicit "true" or "false" counts, so the empty placeholder set above never
        // triggers an update.
        if((Boolean.TRUE.toString().equals(adsFromPartners) || Boolean.FALSE.toString().equals(adsFromPartners)) &&
                !adsFromPartners.equals(userFromServer.ads_from_partners)){

            if(updateRequestData == null) updateRequestData = new UpdateUserProfileRequestData();

            updateRequestData.ads_from_partners = Boolean.TRUE.toString().equals(adsFromPartners);
        }

        // Without a connection the differences are not queued; the next profile fetch detects them
        // again.
        if(updateRequestData != null && HelperFunctions.isInternetConnectionAvailable()){
            new UpdateUserProfileDataRequest(updateRequestData).execute();
        }
    }
}
