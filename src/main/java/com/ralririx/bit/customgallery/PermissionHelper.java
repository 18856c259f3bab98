/*
 * Reports whether storage write permission still has to be requested at runtime. Below API 23 (M),
 * permissions are granted at install time, so the check returns false there. The helper keeps the
 * context and the default shared preferences, but needsStoragePermission reads only the context.
 */
package com.ralririx.bit.customgallery;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Suppresses the lint warning for checkSelfPermission, which exists only from API 23; the SDK
 * check in needsStoragePermission guards that call.
 */
@SuppressLint("NewApi")
public class PermissionHelper  {


    /**
     * The storage permissions, read and write, as one array, ready to pass to a permission
     * request.
     */
    public static final String [] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    int themeId = android.R.style.Theme_Dialog;
    private Context context;
    private SharedPreferences prefs;
    private boolean permissionRequested = false;
    /**
     * Private, so a helper cannot be created without a context.
     */
    private PermissionHelper(){}

    public PermissionHelper(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // True when write access to external storage still has to be granted at runtime.
    public boolean needsStoragePermission() {
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
            return false;
        else
            return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

    }


}
