// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: whether the YouTube player service can be used.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
