package com.ralririx.bit.support.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Application Info
 *
 */
public final class AppInfo {

    private String label;
    private int versionCode;
    private String versionName;
    private AppInfo() {
    }

    /**
     * Reads label and version for this app's own package.
     */
    public static AppInfo load(Context context) {
        final PackageManager manager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        PackageInfo packageInfo = null;
        try {
            applicationInfo = manager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            packageInfo = manager.getPackageInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        final AppInfo appInfo = new AppInfo();
        // The label is copied to a String so it stays fixed after the package info is released.
        appInfo.label = manager.getApplicationLabel(applicationInfo).toString();
        appInfo.versionCode = packageInfo.versionCode;
        appInfo.versionName = packageInfo.versionName;
        return appInfo;
    }
}
