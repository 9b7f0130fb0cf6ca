/*
 * Carries a string resource id with the message for a failed document information load.
 */
package com.evdavia.app.event;

import android.support.annotation.StringRes;

public class GetDocumentInfoFailureEvent {
    public final @StringRes int message;

    public GetDocumentInfoFailureEvent(@StringRes int message) {
        this.message = message;
    }
}
