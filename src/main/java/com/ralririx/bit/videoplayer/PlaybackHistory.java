package com.ralririx.bit.videoplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers per video id whether it was played and where playback stopped, plus the last id saved.
 */
public class PlaybackHistory {

    private static final String PREF_NAME = "playback_history";
    private static final String KEY_LAST_TRACK = "last_track";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, 0);
    }

    public static void savePlayState(Context context, Boolean played, String videoId) {
        prefs(context).edit().putBoolean("played_" + videoId, played).putString(KEY_LAST_TRACK, videoId).apply();
    }

    public static void savePosition(Context context, int position, String videoId) {
        prefs(context).edit().putLong("position_" + videoId, position).putString(KEY_LAST_TRACK, videoId).apply();
    }

    /**
     * -1 when no position was saved for the id.
     */
    public static long getProgress(Context context, String videoId) {
        return prefs(context).getLong("position_" + videoId, -1);
    }

    public static String getLastTrack(Context context) {
        return prefs(context).getString(KEY_LAST_TRACK, null);
    }
}
