/*
 * Wraps the private "slideshow_pref" SharedPreferences file, and create is the only way to obtain
 * one. Each put and remove writes with commit, synchronously on the calling thread. The int
 * returned by the put methods is always 0, whether or not the write succeeded.
 */
package com.ralririx.bit.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PrefsHelper {

    private SharedPreferences prefs;

    private PrefsHelper(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public static PrefsHelper create(Context context) {
        return new PrefsHelper(context, PREF_SLIDESHOW, Context.MODE_PRIVATE);
    }

    public static final String PREF_SLIDESHOW = "slideshow_pref";

    /**
     * PermissionAct reads this with default true, so a missing key counts as the first run until
     * it stores false.
     */
    public static final String PREF_KEY_FIRST_RUN = "pref_key_first_run";

    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    public int putInt(String key, int value) {
        Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.commit();
        return 0;
    }

    public int putString(String key, String value) {
        Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.commit();
        return 0;
    }

    public int putBoolean(String key, boolean value) {
        Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
        return 0;
    }
}
