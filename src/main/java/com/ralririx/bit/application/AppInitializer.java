package com.ralririx.bit.application;

import com.google.android.gms.ads.MobileAds;

/**
 * Start-up work of a release build: initialises the ads SDK.
 */
public class AppInitializer {

    public AppInitializer(MyApplication application) {
        MobileAds.initialize(application);
    }
}
