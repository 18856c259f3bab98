/*
 * Holds static file and package helpers. outputDir copies MyApplication.appFolder once, when this
 * class is first initialised, so a later reassignment of appFolder is not seen here.
 */
package com.ralririx.bit.support;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralririx.bit.application.MyApplication;

import java.io.File;

/**
 * The folder the app's videos are written to, and small file and package helpers.
 */
public class FileUtils {

    public static File outputDir = MyApplication.appFolder;

    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // A NameNotFoundException from this lookup is the only signal that the package is
            // absent.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        // Returns File.delete's result, which is false when nothing was removed, such as a missing
        // file or a non-empty directory.
        return file.delete();
    }
}
