/*
 * Keeps one ad in a static field that every screen shares, so show only ever sees the ad from the
 * latest load. Call load before show. Show shows that ad only once it has finished loading, and in
 * every case the caller's callback runs exactly once, either when the ad closes or straight away.
 */
package com.ralririx.bit.support.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.support.DebugLog;

/**
 * One shared interstitial: load requests it, show runs the callback when it closes, or at once
 * when no ad is ready.
 */
public class InterstitialAds {

    private static InterstitialAd interstitialAd;

    public interface Callback {
        void onAdClosed();
    }

    public static void load(Activity activity) {
        // Each call replaces the previous ad, whether it had loaded or not, and starts a new
        // request for it.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_interstitial_create_video_play));
        AdRequest.Builder builder = new AdRequest.Builder();
        if (DebugLog.enabled) {
            builder.addTestDevice(activity.getString(R.string.test_device_ashush));
        }
        interstitialAd.loadAd(builder.build());
    }

    public static void show(final Callback callback) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // The listener is attached at show time, so the callback passed to the latest show
            // call is the one that runs.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    callback.onAdClosed();
                }
            });
            interstitialAd.show();
        } else {
            callback.onAdClosed();
        }
    }
}
