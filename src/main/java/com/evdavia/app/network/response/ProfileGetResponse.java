/*
 * Turns a profile fetch reply into a Profile model and announces it on the default EventBus as a
 * GetProfileEvent. Every DTO field is copied one to one, and the badge list is wrapped in a map
 * under the single key "badges". When the profile is the user's own, it is also passed to
 * FirebaseFacade before the event is posted; other contacts' profiles are only posted. HTTP errors
 * post a failure event only while a user is signed in, and transport failures post nothing.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.event.GetProfileEvent;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.Profile;
import com.evdavia.app.model.User;
import com.evdavia.app.network.dto.BadgeData;
import com.evdavia.app.network.dto.ProfileRequestData;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileGetResponse implements Callback<ProfileRequestData> {

    /**
     * Decides whether a fetched profile is also written through FirebaseFacade; the no-argument
     * constructor sets it to true.
     */
    private boolean ownContact;

    public ProfileGetResponse(boolean ownContact) {
        this.ownContact = ownContact;
    }

    public ProfileGetResponse() {
        this.ownContact = true;
    }

    @Override
    public void onResponse(Call<ProfileRequestData> call, Response<ProfileRequestData> response) {
        if (response.isSuccessful()) {
            handleSuccessResponse(response.body());
        }
        else {
            handleFailureResponse(response.code(), response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<ProfileRequestData> call, Throwable t) {
        // Only a cancellation is logged; no GetProfileEvent is posted here, so subscribers hear
        // nothing for a transport failure.
        if (call.isCanceled()) {
            Logger.error(ProfileGetResponse.class.getSimpleName() + " - request was cancelled");
        }
    }

    private void handleSuccessResponse(final ProfileRequestData resultData) {
        // A successful reply with an empty body produces no event at all.
        if (resultData != null) {
            Profile profile = new Profile();
            profile.setUserId(resultData.userId);
            profile.setEmail(resultData.email);
            profile.setDocumentContactCode(resultData.documentContactCode);
            profile.setFullName(resultData.fullName);
            profile.setCellPhone(resultData.cellPhone);
            profile.setAdditionalPhone(resultData.additionalPhone);
            profile.setAdditionalEmail(resultData.additionalEmail);
            profile.setCompany(resultData.company);
            profile.setBusinessArea(resultData.businessArea);
            profile.setPosition(resultData.position);
            profile.setWebsite(resultData.website);
            profile.setAddress(resultData.address);
            profile.setCity(resultData.city);
            profile.setStateName(resultData.stateName);
            profile.setCountry(resultData.country);
            profile.setPictureUrl(resultData.pictureUrl);
            profile.setCreatedAt(resultData.createdAt);
            profile.setModifiedAt(resultData.modifiedAt);
            profile.setLinkedinUrl(resultData.linkedinUrl);
            profile.setFacebookUrl(resultData.facebookUrl);
            profile.setInstagramUrl(resultData.instagramUrl);
            profile.setYoutubeUrl(resultData.youtubeUrl);
            profile.setOtherUrl(resultData.otherUrl);
            profile.setBadgesMap(new HashMap<String, List<BadgeData>>() {{
                put("badges", resultData.badges);
            }});
            profile.setUserLanguage(resultData.userLanguage);

            // Both branches post the same success event; they differ only in the Firebase update,
            // which is called before the event is posted.
            if(ownContact) {
                FirebaseFacade.updateProfile(profile);
                EventBus.getDefault().post(new GetProfileEvent(true, profile));
            } else {
                EventBus.getDefault().post(new GetProfileEvent(true, profile));
            }
        }
    }

    private void handleFailureResponse(int errorCode, ResponseBody errorBody) {

        // Posts the failure event only for a signed-in user, so a failed fetch after sign-out
        // stays silent; the code and error body are not used.
        if(User.isSigned()) {
            EventBus.getDefault().post(new GetProfileEvent(false));
        }
    }
}
