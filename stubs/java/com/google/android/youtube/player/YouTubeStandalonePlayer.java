/*
 * Stand-in for com.google.android.youtube.player.YouTubeStandalonePlayer (the YouTube Android
 * Player API), which no registry serves. Only what the app calls: the two createVideoIntent
 * overloads. The Intent opens the video's watch page (https://www.youtube.com/watch?v=<id>) with
 * ACTION_VIEW, so the YouTube app or a browser plays it; the player settings ride along as extras.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {
    private static final String EXTRA_DEVELOPER_KEY = "com.google.android.youtube.player.extra.DEVELOPER_KEY";
    private static final String EXTRA_VIDEO_ID = "com.google.android.youtube.player.extra.VIDEO_ID";
    private static final String EXTRA_START_TIME_MILLIS = "com.google.android.youtube.player.extra.START_TIME_MILLIS";
    private static final String EXTRA_AUTOPLAY = "com.google.android.youtube.player.extra.AUTOPLAY";
    private static final String EXTRA_LIGHTBOX_MODE = "com.google.android.youtube.player.extra.LIGHTBOX_MODE";

    private YouTubeStandalonePlayer() {
    }

    /** Plays videoId from the start, autoplaying, full screen. */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return createVideoIntent(activity, developerKey, videoId, 0, true, false);
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)));
        intent.putExtra(EXTRA_DEVELOPER_KEY, developerKey);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        intent.putExtra(EXTRA_START_TIME_MILLIS, timeMillis);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        intent.putExtra(EXTRA_LIGHTBOX_MODE, lightboxMode);
        return intent;
    }
}
