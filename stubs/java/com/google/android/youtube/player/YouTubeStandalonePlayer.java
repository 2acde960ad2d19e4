/*
 * Stand-in for com.google.android.youtube.player.YouTubeStandalonePlayer (the YouTube Android
 * Player API), which no registry serves. Only what the app calls: the two createVideoIntent
 * overloads. The Intent opens the video's watch page (https://www.youtube.com/watch?v=<id>) with
 * ACTION_VIEW, so the YouTube app or a browser plays it.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {
    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return createVideoIntent(activity, developerKey, videoId, 0, true, false);
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)));
    }
}
