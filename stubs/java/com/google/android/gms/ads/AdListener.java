// Stand-in for AdMob's AdListener (play-services-ads 19.x public API): the callbacks of an ad
// load; all do nothing unless overridden. With the stand-in only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
