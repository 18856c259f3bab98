/*
 * Reads the app's label, version code and version name from PackageManager into a holder object,
 * and compares dotted version strings numerically.
 */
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
     * Looks up the package named by the context with flags 0 and copies its label, versionCode and
     * versionName into a new instance, the only way one is built since the constructor is private.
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
        appInfo.label = manager.getApplicationLabel(applicationInfo).toString();
        appInfo.versionCode = packageInfo.versionCode;
        appInfo.versionName = packageInfo.versionName;
        return appInfo;
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9"; a missing
     * part counts as 0. A part that is not a number throws NumberFormatException.
     */
    public static boolean isNewer(String version, String than) {
        String[] a = version.trim().split("\\."), b = than.trim().split("\\.");
        // Loops to the longer length, so 1.2 against 1.2.0 pads with 0, ends equal and returns
        // false, while 2.0 against 1.9.9 is decided at the first part, 2 > 1.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y)
                return x > y;
        }
        return false;
    }
}
