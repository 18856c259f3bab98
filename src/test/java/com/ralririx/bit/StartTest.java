/*
 * Starts the Unity host activity and checks what it sets up: the engine view as content, the theme
 * song folder and a "global" topic subscription once a registrationComplete broadcast arrives. It
 * also calls the static methods the engine uses and checks, through the host's shadow, which
 * screens they start when no ad is loaded.
 */
package com.ralririx.bit;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralririx.bit.activity.MainActivity;
import com.ralririx.bit.activity.MyCreationPlayer;
import com.ralririx.bit.activity.UnityPlayerActivity;
import com.ralririx.bit.support.AppFiles;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start: the Unity host, the storage step, the token subscription and the engine's statics. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherHostsUnityPreparesStorageAndSubscribesOnRegistration() {
        // The host's first content child must be the engine's view, and the theme song folder must
        // exist once it has started.
        UnityPlayerActivity host = TestHost.startUnityHost();

        ViewGroup content = host.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(new File(new AppFiles().getTheamSongDirectory()).isDirectory());

        // Local broadcasts are delivered on the main looper, so it is idled before the
        // subscriptions are read.
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("registrationComplete"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FirebaseMessaging.subscribedTopics.contains("global"));
    }

    @Test
    public void hostResumedAgainSubscribesOncePerRegistration() {
        // Storage is granted and the host is paused and resumed once more, then earlier
        // subscriptions are cleared. A single broadcast must still give exactly one "global", so
        // the second resume does not leave two receivers.
        TestHost.grantStorage();
        UnityPlayerActivity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().pause().resume().get();
        FirebaseMessaging.subscribedTopics.clear();

        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("registrationComplete"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("global"), FirebaseMessaging.subscribedTopics);
    }

    @Test
    public void engineStaticsOpenHomeAndThePreviewWhenNoAdIsLoaded() {
        UnityPlayerActivity host = TestHost.startUnityHost();

        // These are static and take no activity, yet the host's shadow records the start, so they
        // start screens from the running host.
        UnityPlayerActivity.showInterstitialThenMain();
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        UnityPlayerActivity.showInterstitialThenPreview();
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(MyCreationPlayer.class.getName(), preview.getComponent().getClassName());
        // The preview screen's intent carries a "video_info" bundle with is_from_preview set to
        // true.
        assertTrue(preview.getBundleExtra("video_info").getBoolean("is_from_preview"));
    }
}
