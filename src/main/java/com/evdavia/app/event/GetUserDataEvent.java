package com.evdavia.app.event;

/**
 * Event notifying that the user data request was executed and must display
 * the user status on the side menu of home activity
 */
public class GetUserDataEvent {

    public boolean isSuccess;
    /**
     * User status text; null when built with the one-argument constructor.
     */
    public String state;

    public GetUserDataEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * Delegates so the success flag is set in one place.
     */
    public GetUserDataEvent(boolean isSuccess, String state) {
        this(isSuccess);
        this.state = state;
    }
}
