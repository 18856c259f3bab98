/*
 * Keeps a list of URLs as one comma-joined string under the key "all_url" in the default
 * SharedPreferences. addUrl appends with a comma, getUrlList splits on commas, and clearUrls
 * stores an empty string.
 */
package com.ralririx.bit.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

public class UrlPreferences {

    Context context;
    String urlKey = "all_url";
    SharedPreferences preferences;

    public UrlPreferences(Context context) {
        this.context = context;
        initPreferences();
    }

    public void initPreferences() {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addUrls(ArrayList<String> urlList) {
        for (int i = 0; i < urlList.size(); i++) {
            addUrl(urlList.get(i));
        }
    }

    /**
     * Appends even when the URL is already saved. commit writes synchronously before returning.
     */
    public void addUrl(String url) {
        SharedPreferences.Editor editor = preferences.edit();
        String urls = getSavedUrls();
        if (urls != null && !urls.equals("") && urls.length() > 0) {
            urls += "," + url;
            editor.putString(urlKey, urls);
        } else {
            editor.putString(urlKey, url);
        }
        editor.commit();
    }

    public String getSavedUrls() {
        String urls = preferences.getString(urlKey, "");
        return urls;
    }

    /**
     * A substring test on the joined string, so a URL that is part of a longer saved URL also
     * counts as found.
     */
    public boolean containsUrl(String url) {
        String allUrl = getSavedUrls();
        if (allUrl.contains(url)) {
            return true;
        } else {
            return false;
        }
    }

    public void clearUrls() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(urlKey, "");
        editor.commit();
    }

    /**
     * Returns null, not an empty list, when nothing is saved. A URL that contains a comma comes
     * back split into several entries.
     */
    public ArrayList<String> getUrlList() {
        String url = getSavedUrls();

        if (url != null && !url.equals("") && url.length() > 0) {
            ArrayList<String> list = new ArrayList<>(Arrays.asList(url.split(",")));
            return list;
        } else {
            return null;
        }

    }


}
