/*
 * Reports a password update result as a success flag plus, on failure, one of four integer
 * reasons.
 */
package com.evdavia.app.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Event notifying that User password update request was answered and the result must
 * be presented on the view
 */
public class UpdateUserPasswordEvent {

    public static final int USER_NOT_FOUND_FAILURE = 0;
    public static final int NO_NETWORK_CONNECTION_FAILURE = 1;
    public static final int INVALID_CURRENT_PASSWORD_FAILURE = 2;
    public static final int SERVER_ERROR_FAILURE = 3;

    /**
     * Lint checks ints annotated with FailureReason against these four constants; SOURCE retention
     * keeps the annotation out of the compiled class.
     */
    @IntDef({
            USER_NOT_FOUND_FAILURE,
            NO_NETWORK_CONNECTION_FAILURE,
            INVALID_CURRENT_PASSWORD_FAILURE,
            SERVER_ERROR_FAILURE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface FailureReason {
    }

    public boolean isSuccess;

    public int failureType;

    /**
     * failureType defaults to 0, the same value as USER_NOT_FOUND_FAILURE, so it means something
     * only alongside a false isSuccess.
     */
    public UpdateUserPasswordEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public UpdateUserPasswordEvent(boolean isSuccess, @FailureReason int failureType) {
        this(isSuccess);
        this.failureType = failureType;
    }
}
