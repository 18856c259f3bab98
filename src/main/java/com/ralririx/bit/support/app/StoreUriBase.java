package com.ralririx.bit.support.app;

import android.content.Context;
import android.net.Uri;

/**
 * Subclasses give the store URI; the package name is shared across all of them.
 */
public abstract class StoreUriBase {
    // can be null
    protected static String customPackageName = null;

    // Builds the store URI for this app.
    protected abstract Uri getStoreUri(Context context);

    /**
     * A non-null customPackageName takes priority over the context's package name for every
     * subclass.
     */
    protected static String resolvePackageName(Context context) {
        if (customPackageName != null) {
            return customPackageName;
        } else {
            return context.getPackageName();
        }
    }
}
