/*
 * Hands push messages straight to a new messaging service instance and checks what it posts to the
 * notification manager, broadcasts locally and saves to preferences. Whether a message becomes a
 * notification or a local broadcast depends on the process importance, which inBackground sets.
 * Update prompts reuse the data message's image field for the version string. Local broadcasts are
 * delivered through the main looper, so tests idle it before reading what listen collected.
 */
package com.ralririx.bit;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ralririx.bit.activity.UnityPlayerActivity;
import com.ralririx.bit.fcm.notification.service.MyFirebaseMessagingService;
import com.ralririx.bit.support.PrefsHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages handed to the messaging service as the host would: notifications, the update prompt, the token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The test's application, used for the package name, preferences, system services and local
     * broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The data message the app's server sends: one "data" entry holding the JSON object. */
    private static RemoteMessage data(String title, String des, String imgUrl) throws Exception {
        // The payload is a single "data" entry whose value is the JSON text, not separate map
        // entries per field.
        return new RemoteMessage.Builder("app").addData("data", new JSONObject().put("AppName", title)
                .put("AppDes", des).put("ImgUrl", imgUrl).put("TimeStamp", "2024-01-01").toString()).build();
    }

    private static void receive(RemoteMessage message) {
        // Each message gets a new service instance, and onMessageReceived runs directly on the
        // test thread, so its effects are visible as soon as this returns.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    /** The host reports the app's process as not in front. */
    private void inBackground() {
        // A single process entry for this package with importance CACHED makes the app see itself
        // as not in front; tests that skip this expect the foreground behaviour.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Collects every intent for the action sent through LocalBroadcastManager; the list fills only
     * once the main looper has run.
     */
    private List<Intent> listen(String action) {
        final List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
        return heard;
    }

    @Test
    public void backgroundMessagePostsNotificationOpeningHostWithPictureWhenReachable() throws Exception {
        inBackground();
        receive(data("New themes", "Ten new themes", ""));
        Notification plain = shadowOf(notifications).getNotification(1002);
        assertEquals("New themes", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new themes", plain.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(plain.extras.containsKey(Notification.EXTRA_PICTURE));
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] png = Files.readAllBytes(new File("src/main/res/drawable/app_icon.png").toPath());
        server.createContext("/p.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            receive(data("Picture", "With picture", "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png"));
        } finally {
            server.stop(0);
        }
        assertTrue(shadowOf(notifications).getNotification(1002).extras.containsKey(Notification.EXTRA_PICTURE));
    }

    @Test
    public void foregroundMessagesAreBroadcastLocallyNotPosted() throws Exception {
        // With no process importance set, both a data message and a notification-only message are
        // broadcast with their text in "message", and nothing is posted.
        List<Intent> heard = listen("pushNotification");
        receive(data("New themes", "Ten new themes", ""));
        receive(new RemoteMessage.Builder("app").setNotificationBody("Hello").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
        assertEquals("Ten new themes", heard.get(0).getStringExtra("message"));
        assertEquals("Hello", heard.get(1).getStringExtra("message"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void updateMessageStoresVersionAndPromptsOnlyWhenNewer() throws Exception {
        inBackground();
        receive(data("Update Msg", "New themes", "0.9"));
        PrefsHelper prefs = PrefsHelper.create(app);
        assertEquals("0.9", prefs.getString("pref_key_latest_app_version", null));
        assertEquals("New themes", prefs.getString("pref_key_latest_app_feature", null));
        assertNull(shadowOf(notifications).getNotification(1003));

        receive(data("Update Msg", "More themes", "2.5"));
        assertEquals("2.5", prefs.getString("pref_key_latest_app_version", null));
        Notification update = shadowOf(notifications).getNotification(1003);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(update.contentIntent).getSavedIntent().getDataString());

        // Earlier notifications are cleared so the final check sees only the one posted for 1.10.
        notifications.cancelAll();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        // With 1.9 installed, 1.10 must count as newer, so versions are compared by their numeric
        // parts, since as text "1.10" sorts before "1.9".
        receive(data("Update Msg", "Even more themes", "1.10"));
        assertNotNull(shadowOf(notifications).getNotification(1003));
    }

    @Test
    public void newTokenIsSavedAndBroadcast() {
        List<Intent> heard = listen("registrationComplete");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-1", app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
        assertEquals("token-1", heard.get(0).getStringExtra("token"));
    }
}
