/*
 * Reports an authentication result as a success flag plus, on failure, one of six integer reasons.
 */
package com.evdavia.app.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Event notifying that User authentication was requested and
 * the result must be handled
 */
public class UserAuthenticationEvent {

    /**
     * Codes run 0 to 5 and are numbered apart from UpdateUserPasswordEvent: 1 means no network in
     * both, but 3 here is sign-in failure, not server error.
     */
    public static final int AUTHENTICATION_FAILURE = 0;
    public static final int NO_NETWORK_CONNECTION_FAILURE = 1;
    public static final int SIGN_UP_FAILURE = 2;
    public static final int SIGN_IN_FAILURE = 3;
    public static final int USER_NOT_ALLOWED_FAILURE = 4;
    public static final int SERVER_ERROR_FAILURE = 5;

    @IntDef({
            AUTHENTICATION_FAILURE,
            NO_NETWORK_CONNECTION_FAILURE,
            SIGN_UP_FAILURE,
            SIGN_IN_FAILURE,
            USER_NOT_ALLOWED_FAILURE,
            SERVER_ERROR_FAILURE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface FailureReason {
    }

    public boolean isSuccess;

    public int failureType;

    /**
     * Leaves failureType at 0, which reads as AUTHENTICATION_FAILURE, so isSuccess must be checked
     * before failureType.
     */
    public UserAuthenticationEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public UserAuthenticationEvent(boolean isSuccess, @FailureReason int failureType) {
        this(isSuccess);
        this.failureType = failureType;
    }
}
