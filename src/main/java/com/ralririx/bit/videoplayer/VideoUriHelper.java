/*
 * Turns a video file into a file-scheme Uri with Uri.fromFile.
 */
package com.ralririx.bit.videoplayer;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class VideoUriHelper {

    public static Uri getUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
