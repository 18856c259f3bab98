package com.ralririx.bit.support.app;

import android.content.Context;
import android.net.Uri;

// Builds the market:// details URI for this app.
public class MarketStoreUri extends StoreUriBase {
    /**
     * Package name is appended unencoded to form the store details link.
     */
    private static String marketUrlPrefix = "market://details?id=";

    @Override
    public Uri getStoreUri(Context context) {
        // Uses the override package name when set, otherwise this app's package.
        return Uri.parse(marketUrlPrefix + resolvePackageName(context));
    }
}
