package com.evdavia.app.event;

import com.evdavia.app.model.Profile;

/**
 * Event notifying that the profile of the current signed user
 * was loaded and should be available to display on the view
 */
public class GetProfileEvent {

    /**
     * Result flag of the profile load.
     */
    public boolean isSuccess;

    public Profile profile;

    /**
     * Failure form; profile stays null.
     */
    public GetProfileEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * Success form, carrying the loaded profile for the view.
     */
    public GetProfileEvent(boolean isSuccess, Profile profile) {
        this.isSuccess = isSuccess;
        this.profile = profile;
    }
}
