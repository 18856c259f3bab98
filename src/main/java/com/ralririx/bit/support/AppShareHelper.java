/*
 * Each method builds one intent from string resources and the package name, then starts it from
 * the given context. Share goes through a chooser, rating is handed to ExitActivity, and more apps
 * opens MoreAppActivity.
 */
package com.ralririx.bit.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.activity.ExitActivity;
import com.ralririx.bit.activity.MoreAppActivity;

/**
 * Actions of the drawer and the settings screen: share, rate, more apps, privacy policy, feedback.
 */
public class AppShareHelper {

    public static int currentPosition;

    public static void shareApp(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The text is two resource strings followed by a store link built from the running package
        // name, so the link follows the installed application id.
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.get_free_)
                + context.getString(R.string.app_full_name)
                + " at here : https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // The chooser lists every app that accepts text/plain sends.
        context.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    public static void rateApp(Context context) {
        ExitActivity.openPlayStore(context);
    }

    public static void showMoreApps(Context context) {
        context.startActivity(new Intent(context, MoreAppActivity.class));
    }

    public static void openPrivacyPolicy(Context context) {
        // The privacy policy address comes from a string resource and opens in whatever app
        // handles ACTION_VIEW for it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url))));
    }

    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps; only the address is
        // filled in, with no subject or body.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email))));
    }
}
