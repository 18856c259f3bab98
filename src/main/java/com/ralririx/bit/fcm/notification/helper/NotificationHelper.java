/*
 * Posts the app's push messages as system notifications, either as plain text or, when an image
 * downloads, as an expanded big-picture notice. showMessageWithImage is the entry point: it drops
 * empty messages, tries the image URL, and hands off to showBigPictureNotification or
 * showNotificationWithIcon. Both set up the shared high-importance channel on Android 8+ and post
 * under ID 1002, so each new message replaces the last one, and tapping either opens
 * UnityPlayerActivity. The builders pass a null sound, and the custom sound from playDefaultSound
 * plays only on the plain path taken when no image URL is given. isAppInBackground and
 * cancelAllNotifications are static and need only a Context.
 */
package com.ralririx.bit.fcm.notification.helper;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.activity.UnityPlayerActivity;
import com.ralririx.bit.support.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

public class NotificationHelper {
    /**
     * Tag for the debug lines that showMessageWithImage writes; the other methods log under "NNN".
     */
    private static String logTag = "a";
    /**
     * Supplies system services, resources and the package name to every instance method; it is set
     * once in the constructor.
     */
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    // Returns true when the app is not in the foreground.
    public static boolean isAppInBackground(Context context) {
        // True when no foreground process or top task belongs to this package, and false when the
        // app is visible.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isAppActivityInBackground = true;

        // From API 21 the check scans running processes; older levels ask only for the top
        // activity of the most recent task, and get(0) throws if that list comes back empty.
        if (Build.VERSION.SDK_INT > 20) {
            // Any foreground process whose package list contains this package clears the flag; the
            // loop does not stop at the first match, and nothing sets the flag back to true.
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isAppActivityInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isAppActivityInBackground = false;
            }
        }

        return isAppActivityInBackground;
    }

    /**
     * Removes every notification this app has posted, including the message notice (ID 1002) and
     * the update notice (ID 1003).
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Downloads and decodes the image at src on the calling thread and blocks until it is done, so
     * it must not run on the main thread, where Android rejects network access. Returns null when
     * the URL is malformed, when the connection or read fails, or when the bytes are not an image
     * the decoder accepts.
     */
    public Bitmap loadBitmapFromUrl(String src) {
        DebugLog.logDebug("NNN", "getBitmapFromURL() called");
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            DebugLog.logDebug("NNN", "OK Bmp Created...");
            DebugLog.logDebug("NNN", myBitmap == null ? "myBitmap == null" : "myBitmap != null");
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.logDebug("NNN", "Err Gen Bitmap:" + e.getMessage());
        }
        return myBitmap;
    }

    /**
     * Plays res/raw/notification once as a ringtone, apart from any notification sound. A null
     * ringtone from getRingtone or a playback error is caught and only printed, so a missing sound
     * never stops the caller.
     */
    public void playDefaultSound() {
        try {
            Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(context, sound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the expanded image notification under ID 1002. The title heads the expanded view, and
     * the message is parsed as HTML into plain text for the summary while the collapsed text keeps
     * it raw, so "<b>Hi</b>" shows as "Hi" only when expanded. The large icon is decoded from the
     * smallIcon resource.
     */
    public void showBigPictureNotification(Bitmap bitmap, NotificationCompat.Builder notificationBuilder, int smallIcon, String title, String message, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8+ needs a channel. It is created once with high importance and later calls
        // reuse it, so changing its settings here only takes effect on a fresh install or after
        // the channel is deleted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("my_package_channel_1") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("my_package_channel_1", "my_package_channel", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("my_package_first_channel");
                notificationChannel.enableVibration(true);
                // A pattern holding only a zero start delay has no vibrate segment, so the notice
                // does not actually vibrate even though vibration is enabled.
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Tapping opens UnityPlayerActivity; CLEAR_TOP with SINGLE_TOP reuses a running
            // instance instead of stacking a new one, and auto-cancel removes the notice on tap.
            notificationBuilder = new NotificationCompat.Builder(context, "my_package_channel_1");
            Intent notificationIntent = new Intent(context, UnityPlayerActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            notificationBuilder.setContentTitle(title)
                    .setContentText(message).setSmallIcon(R.drawable.app_icon)
                    .setColor(Color.WHITE)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .setStyle(bigPictureStyle).setSound(null)
                    .setWhen(Calendar.getInstance().getTimeInMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), smallIcon))
                    .setVibrate(new long[]{0});
        } else {
            // Below Android 8 there are no channels, so high priority on the builder does the job
            // of channel importance in making the notice prominent.
            notificationBuilder = new NotificationCompat.Builder(context, "my_package_channel_1");
            Intent notificationIntent = new Intent(context, UnityPlayerActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            notificationBuilder.setContentTitle(title)
                    .setContentText(message).setSmallIcon(R.drawable.app_icon)
                    .setColor(Color.WHITE)
                    .setAutoCancel(true)
                    .setStyle(bigPictureStyle)
                    .setContentIntent(intent)
                    .setSound(null)
                    .setWhen(Calendar.getInstance().getTimeInMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), smallIcon))
                    .setVibrate(new long[]{0})
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // The fixed ID 1002 is shared with showNotificationWithIcon, so any new message replaces
        // the one already shown instead of stacking.
        notificationManager.notify(1002, notificationBuilder.build());

    }

    /**
     * Posts the plain notification under the same ID 1002 and channel as the big-picture one, with
     * the same tap target and large icon but no expanded style.
     */
    public void showNotificationWithIcon(NotificationCompat.Builder mBuilder, int smallIcon, String title, String message, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("my_package_channel_1") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("my_package_channel_1", "my_package_channel", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("my_package_first_channel");
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);
            }

            mBuilder = new NotificationCompat.Builder(context, "my_package_channel_1");
            Intent notificationIntent = new Intent(context, UnityPlayerActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            mBuilder.setContentTitle(title)
                    .setContentText(message).setSmallIcon(R.drawable.app_icon)
                    .setColor(Color.WHITE)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .setSound(null)
                    .setWhen(Calendar.getInstance().getTimeInMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), smallIcon))
                    .setVibrate(new long[]{0});
        } else {
            mBuilder = new NotificationCompat.Builder(context, "my_package_channel_1");
            Intent notificationIntent = new Intent(context, UnityPlayerActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            mBuilder.setContentTitle(title)
                    .setContentText(message).setSmallIcon(R.drawable.app_icon)
                    .setColor(Color.WHITE)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .setSound(null)
                    .setWhen(Calendar.getInstance().getTimeInMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), smallIcon))
                    .setVibrate(new long[]{0})
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        notificationManager.notify(1002, mBuilder.build());

    }

    /**
     * Because the image URL is null, the plain path is taken and the custom sound also plays.
     */
    public void showMessage(final String title, String message, Intent intent) {
        showMessageWithImage(title, message, intent, null);
    }

    /**
     * Entry point for a push message: it returns at once when message is null or empty, and
     * otherwise picks the notification style from imageUrl as the comment below describes. It may
     * download the image, so it then blocks like loadBitmapFromUrl and has the same main-thread
     * limit. intent must not be null, since its flags are set before any other check.
     */
    public void showMessageWithImage(final String title, String message, final Intent intent, String imageUrl) {
        DebugLog.logDebug(logTag, "showNotificationMessage Call : " + message);
        if (TextUtils.isEmpty(message))
            return;

        // setFlags replaces any flags the caller already put on intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        final Uri alarmSound = Uri.parse("android.resource://"
                + context.getPackageName() + "/raw/notification");

        DebugLog.logDebug(logTag, "showNotificationMessage Title : " + title);

        DebugLog.logDebug("NNN", "imageUrl = >>" + imageUrl + "<<");

        // A null or empty URL takes the plain path and also plays the sound. A non-empty URL that
        // fails the WEB_URL check posts the plain icon notification, as a failed download does.
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                DebugLog.logDebug("NNN", "In IF Step 2");

                final Bitmap bitmap = loadBitmapFromUrl(imageUrl);
                if (bitmap != null) {
                    DebugLog.logDebug("NNN", "bitmap != null");
                    showBigPictureNotification(bitmap, mBuilder, R.drawable.app_icon, title, message, resultPendingIntent, alarmSound);

                } else {
                    DebugLog.logDebug("NNN", "bitmap == null");
                    showNotificationWithIcon(mBuilder, R.drawable.app_icon, title, message, resultPendingIntent, alarmSound);
                }
            } else {
                DebugLog.logDebug("NNN", "In ELSE Step 2");
                showNotificationWithIcon(mBuilder, R.drawable.app_icon, title, message, resultPendingIntent, alarmSound);
            }
        } else {
            DebugLog.logDebug("NNN", "In ELSE Step 1");
            showNotificationWithIcon(mBuilder, R.drawable.app_icon, title, message, resultPendingIntent, alarmSound);
            playDefaultSound();
        }

    }

}
