// Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil: checks whether an installed app offers the YouTube player service.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class YouTubeApiServiceUtil {
    /** Action of the service the YouTube app exposes to player clients. */
    private static final String SERVICE_ACTION = "com.google.android.youtube.api.service.START";

    private YouTubeApiServiceUtil() {
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(SERVICE_ACTION), 0);
        if (services == null || services.isEmpty()) {
            return YouTubeInitializationResult.SERVICE_MISSING;
        }
        return YouTubeInitializationResult.SUCCESS;
    }
}
