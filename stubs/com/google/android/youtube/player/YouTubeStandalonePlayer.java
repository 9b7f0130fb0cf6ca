// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer: gives an intent that views the video's watch page, for the YouTube app or a browser.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {
    private YouTubeStandalonePlayer() {
    }

    /**
     * An ACTION_VIEW intent for the video, starting at timeMillis. The developer key is not used:
     * no player is embedded, so nothing is authorised with it. autoplay and lightboxMode are left
     * to the app that opens the video.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        Uri.Builder uri = new Uri.Builder().scheme("https").authority("www.youtube.com")
                .appendPath("watch").appendQueryParameter("v", videoId);
        if (timeMillis > 0) {
            uri.appendQueryParameter("t", (timeMillis / 1000) + "s");
        }
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }
}
