package com.ralririx.bit.util;

import android.content.Context;

import java.io.File;

/**
 * Finds the ffmpeg binary that trims songs: the one bundled with the app as libffmpeg.so in its
 * native library folder when present, otherwise "ffmpeg", looked up on the PATH.
 */
public class FfmpegUtil {

    public static String getFfmpegPath(Context context) {
        File bundled = new File(context.getApplicationInfo().nativeLibraryDir, "libffmpeg.so");
        return bundled.exists() ? bundled.getAbsolutePath() : "ffmpeg";
    }
}
