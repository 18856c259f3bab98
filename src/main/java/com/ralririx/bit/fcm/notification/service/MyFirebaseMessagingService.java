/*
 * Receives FCM messages and turns them into in-app broadcasts, notifications or an update notice.
 * onMessageReceived sends any notification-payload body to showNotificationFromBody and parses a
 * data payload into JSON for handlePushData, which reads AppName, AppDes, ImgUrl and TimeStamp
 * from a nested "data" object. When the app is visible, the service only broadcasts
 * "pushNotification" locally and plays a sound. Otherwise it posts a message notification through
 * NotificationHelper (ID 1002). For an "Update Msg" it stores the announced version and features
 * and posts a Play Store update notice (ID 1003) if AppInfo.isNewer rates that version above the
 * installed one. onNewToken stores and broadcasts each new token.
 */
package com.ralririx.bit.fcm.notification.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.activity.UnityPlayerActivity;
import com.ralririx.bit.fcm.notification.helper.NotificationHelper;
import com.ralririx.bit.support.PrefsHelper;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.app.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Helper from the most recent message notification; each show call replaces it with a new one.
     */
    private NotificationHelper notificationHelper;

    /**
     * Posts the Play Store update notice under ID 1003, apart from the message notices (1002), so
     * both can be shown at once. Tapping opens the market details URI for this package; smallIcon
     * is the status-bar icon, while the app icon is the large one.
     */
    public static void showUpdateNotification(final Context context, final int smallIcon, final String title, final String body) {
        NotificationCompat.Builder mBuilder;
        // A channel of its own, so settings a user changes on it leave the message channel alone.
        final String NOTI_CHANNEL_ID = "com.photo.slideshow.birthdaywishes.appupdate_id";

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created only when absent; as with the message channel, later edits to these settings
            // do not reach a channel that already exists.
            if (notificationManager.getNotificationChannel(NOTI_CHANNEL_ID) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTI_CHANNEL_ID, "com.photo.slideshow.birthdaywishes.appupdate", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("com.photo.slideshow.birthdaywishes_appupdate_channel");
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);
            }

            mBuilder = new NotificationCompat.Builder(context, NOTI_CHANNEL_ID);
            Intent notificationIntent;
            try {
                notificationIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()));
            } catch (ActivityNotFoundException exception) {
                notificationIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            }
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            mBuilder.setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(smallIcon)
                    .setColor(Color.WHITE)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .setSound(null)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .setVibrate(new long[]{0});
        } else {
            // Pre-Android 8 path: the channel ID has no effect there, and high priority on the
            // builder stands in for channel importance.
            mBuilder = new NotificationCompat.Builder(context, NOTI_CHANNEL_ID);
            Intent notificationIntent;
            try {
                notificationIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()));
            } catch (ActivityNotFoundException exception) {
                notificationIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            }
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            mBuilder.setContentTitle(title)
                    .setContentText(body).setSmallIcon(smallIcon)
                    .setColor(Color.WHITE)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .setSound(null)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .setVibrate(new long[]{0})
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        notificationManager.notify(1003, mBuilder.build());
    }

    /**
     * Posts the plain message notification, which also plays the custom sound because no image URL
     * is passed on.
     */
    private void showMessageNotification(Context context, String title, String body, String timeStamp, Intent intent) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showMessage(title, body, intent);
    }

    /**
     * Posts through showMessageWithImage, which falls back to the plain notice, without the extra
     * sound, when the URL fails its check or the download fails.
     */
    private void showBigImageNotification(Context context, String title, String body, String timeStamp, Intent intent, String imageUrl) {
        DebugLog.logDebug(TAG, "showNotificationMessageWithBigImage Call");
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showMessageWithImage(title, body, intent, imageUrl);
    }

    /**
     * Versions are compared part by part as numbers, so "1.10" is newer than "1.9". A non-numeric
     * part throws NumberFormatException, which is not caught here.
     */
    public static void checkAppUpdate(String playStoreVersion, Context context) {
        String currentAppVersionName;
        try {
            // versionName of the installed package; a NameNotFoundException is caught below and
            // only printed, so no notice is posted.
            currentAppVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            DebugLog.logDebug("VER", "playStoreVersionCode = " + playStoreVersion);
            DebugLog.logDebug("VER", "currentAppVersionName = " + currentAppVersionName);

            if (AppInfo.isNewer(playStoreVersion, currentAppVersionName)) {
                //new update available play store version code is greater than current app version code
                MyFirebaseMessagingService.showUpdateNotification(context, R.drawable.icon_update, "Update Photo to Video with Song", "Update App and Enjoy new video theme!");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field lookup throws on a missing key, so a push that lacks any of the four keys is
     * logged and dropped, even when ImgUrl would not be used. Other runtime failures are caught
     * and logged as well, so nothing propagates to onMessageReceived.
     */
    private void handlePushData(JSONObject jsonObject) {
        DebugLog.logError(TAG, "push json: " + jsonObject.toString());
        try {
            // The fields sit in a nested "data" object, e.g.
            // {"data":{"AppName":"News","AppDes":"Hi","ImgUrl":"","TimeStamp":"1"}}; with the app
            // in the background, this example takes the plain notification path.
            JSONObject data = jsonObject.getJSONObject("data");

            String title = data.getString("AppName");
            String description = data.getString("AppDes");
            String imgUrl = data.getString("ImgUrl");
            String timeStamp = data.getString("TimeStamp");

            // This branch runs while the app is visible, and it only broadcasts the message and
            // plays a sound.
            if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", description);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                new NotificationHelper(getApplicationContext()).playDefaultSound();
                // An exact, case-sensitive match on the title selects update handling in both
                // branches.
                if (title.equals("Update Msg")) {
                    //for update messages ImgUrl carries the latest version and AppDes its features
                    saveLatestVersion(imgUrl);
                    saveLatestFeature(description);
                }
            } else {
                // Background path: resultIntent carries the description as the extra "message" to
                // UnityPlayerActivity when the notification is tapped.
                Intent resultIntent = new Intent(getApplicationContext(), UnityPlayerActivity.class);
                resultIntent.putExtra("message", description);
                if (title.equals("Update Msg")) {
                    //for update messages ImgUrl carries the latest version and AppDes its features
                    saveLatestVersion(imgUrl);
                    saveLatestFeature(description);

                    // ImgUrl doubles as the announced version here. The update notice can only
                    // appear while the app is in the background; the foreground branch just stores
                    // the values.
                    checkAppUpdate(imgUrl, getApplicationContext());
                } else {
                    // check for image attachment
                    if (TextUtils.isEmpty(imgUrl)) {
                        showMessageNotification(getApplicationContext(), title, description, timeStamp, resultIntent);
                    } else {
                        // image is present, show notification with image
                        showBigImageNotification(getApplicationContext(), title, description, timeStamp, resultIntent, imgUrl);
                    }
                }
            }

        } catch (JSONException e) {
            DebugLog.logError(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            DebugLog.logError(TAG, "Exception: " + e.getMessage());
        }
    }

    private void sendRegistrationToServer(String refreshedToken) {
        DebugLog.logError(TAG, "sendRegistrationToServer: " + refreshedToken);
    }

    private void saveRegistrationId(String refreshedToken) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                "ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("regId", refreshedToken);
        // commit writes synchronously, so the token is stored before onNewToken sends its
        // broadcast.
        editor.commit();
    }

    /**
     * Acts only while the app is visible: it broadcasts the body the same way as a data push and
     * plays the sound. In the background it does nothing.
     */
    private void showNotificationFromBody(String body) {
        if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", body);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            new NotificationHelper(getApplicationContext()).playDefaultSound();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            DebugLog.logError(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            showNotificationFromBody(remoteMessage.getNotification().getBody());
        }
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            DebugLog.logError(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // A message can carry both payloads, and each is handled. A parse failure is
                // caught here and logged, so a malformed data payload is dropped without undoing
                // the notification-payload handling above.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handlePushData(json);
            } catch (Exception e) {
                DebugLog.logError(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        // Same token handling as MyFirebaseInstanceIDService: the token is saved under "regId" in
        // "ah_firebase", logged, and then broadcast as "registrationComplete" with the extra
        // "token".
        super.onNewToken(refreshedToken);
        DebugLog.logDebug("Firebase", "refreshedToken = " + refreshedToken);
        saveRegistrationId(refreshedToken);
        sendRegistrationToServer(refreshedToken);
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void saveLatestFeature(String features) {
        PrefsHelper.create(getApplicationContext()).putString("pref_key_latest_app_feature", features);
    }

    /**
     * Called for every "Update Msg" push, in the foreground or background, so the latest announced
     * version is kept even when no update notice is posted.
     */
    private void saveLatestVersion(String version) {
        PrefsHelper.create(getApplicationContext()).putString("pref_key_latest_app_version", version);
    }
}
