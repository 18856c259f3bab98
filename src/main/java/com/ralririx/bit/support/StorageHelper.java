package com.ralririx.bit.support;

import android.app.Activity;

import com.ralririx.bit.application.MyApplication;

/**
 * Work that waits for the storage permission. It runs on every resume once storage is granted,
 * so each step is safe to repeat.
 */
public class StorageHelper {

    public static void onStorageReady(Activity activity) {
        // Creates the app folder with its theme and community folders when they are missing.
        AppFiles appFiles = new AppFiles();
        appFiles.getTheamSongDirectory();
        appFiles.getVideoCommunityDir();
        // Start-up skips the gallery when the permission came later.
        if (MyApplication.getInstance().getImagesByBucket() == null) {
            MyApplication.getInstance().loadImagesIfPermitted();
        }
    }
}
