/*
 * Hosts the Unity player as the whole content view, passing lifecycle, focus, configuration, key,
 * touch and motion events to it. It stores itself in the static instance and appContext fields so
 * static helpers can reach it. It also registers with three forwarding bridges and relays their
 * download and progress callbacks to whichever MyApplication screen references are non-null.
 * Navigation to the preview player or the main screen can go through an interstitial ad, with
 * pendingAction remembering the destination until the ad listener fires. On each resume it
 * registers notification broadcasts and drives a storage permission flow that can detour through
 * the system app settings screen.
 */
package com.ralririx.bit.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.unity3d.player.UnityPlayer;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.audio.ListenerForwarder;
import com.ralririx.bit.download.ForwardingDownloadListener;
import com.ralririx.bit.fcm.notification.helper.NotificationHelper;
import com.ralririx.bit.listener.ForwardingMusicListener;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.PrefsHelper;
import com.ralririx.bit.support.StorageHelper;

public class UnityPlayerActivity extends AppCompatActivity implements ListenerForwarder.ProgressCallback, ForwardingMusicListener.Listener, ForwardingDownloadListener.ForwardTarget {

    /**
     * Set in onCreate; the static show and launch helpers dereference it, so they must not be
     * called before this activity has been created.
     */
    public static UnityPlayerActivity instance;
    public ForwardingMusicListener themeBridge = new ForwardingMusicListener();
    public static Context appContext;
    private InterstitialAd interstitialAd;
    /**
     * These three flags carry the permission flow across resumes: permissionRequested is raised
     * when a denial with no rationale leads to the manual dialog, openedSettings when the settings
     * screen is launched, and returnedFromSettings on the resume after that.
     */
    private boolean permissionRequested = false;
    private boolean returnedFromSettings = false;
    private boolean openedSettings = false;
    public ListenerForwarder soundBridge = new ListenerForwarder();
    public ForwardingDownloadListener videoBridge = new ForwardingDownloadListener();
    // 101: open the preview player, 102: open the main screen
    static private int pendingAction;
    private BroadcastReceiver notificationReceiver;

    /**
     * Opens MyCreationPlayer with a "video_info" bundle that marks the launch as coming from
     * preview and starts at video index 0.
     */
    public static void launchPreview(Context context) {
        Intent intent = new Intent(context, MyCreationPlayer.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_preview", true);
        bundle.putInt("video_index", 0);
        intent.putExtra("video_info", bundle);
        context.startActivity(intent);
    }

    /**
     * pendingAction is set first so the ad listener's onAdClosed() callback knows where to go. When an ad
     * exists and its isLoaded() check passes, show() is called and navigation waits for that callback;
     * otherwise the preview opens right away.
     */
    public static void showInterstitialThenPreview() {
        pendingAction = 101;
        if (instance.interstitialAd != null && instance.interstitialAd.isLoaded()) {
            instance.interstitialAd.show();
        } else {
            launchPreview(instance);
        }
    }

    /**
     * Same pattern as showInterstitialThenPreview, with 102 leading to MainActivity.
     */
    public static void showInterstitialThenMain() {
        pendingAction = 102;
        if (instance.interstitialAd != null && instance.interstitialAd.isLoaded()) {
            instance.interstitialAd.show();
        } else {
            instance.startActivity(new Intent(instance, MainActivity.class));
        }
    }

    private void openAppSettings() {

        // openedSettings marks the detour so onResume can tell when the user comes back.
        openedSettings = true;
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 111);

    }

    /**
     * Relays float progress to the main and category screens; each is null-checked, so a callback
     * that arrives while a screen is gone is dropped for that screen.
     */
    @Override
    public void onProgressFloat(int what, String requestTag, float progress) {
        if (MyApplication.mainActivity != null)
            MyApplication.mainActivity.updateProgress(what, requestTag, progress);
        if (MyApplication.anyCategoryActivity != null)
            MyApplication.anyCategoryActivity.onDownloadProgress(what, requestTag, progress);
    }

    @Override
    public void onProgressText(int what, String requestTag, String text) {
        if (MyApplication.mainActivity != null)
            MyApplication.mainActivity.onDownloadDone(what, requestTag, text);
        if (MyApplication.anyCategoryActivity != null)
            MyApplication.anyCategoryActivity.onDownloadComplete(what, requestTag, text);
    }



    /**
     * A download start for url is sent to the main and category screens when they exist.
     */
    @Override
    public void onSuccess(final String url) {
        if (MyApplication.mainActivity != null)
            MyApplication.mainActivity.startDownload(url);
        if (MyApplication.anyCategoryActivity != null)
            MyApplication.anyCategoryActivity.startDownload(url);
    }

    /**
     * If the permission is already granted, StorageHelper.onStorageReady runs. Otherwise
     * isManualRequest chooses between the system request with code 123 and an in-app dialog whose
     * buttons open app settings or finish the activity.
     */
    public void requestStoragePermission(boolean isManualRequest) {

        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int permission = ContextCompat.checkSelfPermission(UnityPlayerActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {

            if (isManualRequest) {

                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayerActivity.this, R.style.AppAlertDialog);
                builder.setTitle("Necessary permission");
                builder.setCancelable(false);
                builder.setMessage("Allow Required Permission");
                builder.setPositiveButton("settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                });
                builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                builder.show();

            } else {
                ActivityCompat.requestPermissions(
                        UnityPlayerActivity.this,
                        PERMISSIONS, // requested permissions.
                        123 // request code.
                );
            }
        } else {
            StorageHelper.onStorageReady(this);
        }
    }

    @Override
    public void onFloatProgress(int what, String requestTag, float progress) {
        // Music download progress and results go only to the online music screen.
        if (MyApplication.onlineMusicActivity != null)
            MyApplication.onlineMusicActivity.updateFragmentValue(what, requestTag, progress);
    }

    @Override
    public void onTextProgress(int what, String requestTag, String text) {
        if (MyApplication.onlineMusicActivity != null)
            MyApplication.onlineMusicActivity.updateFragmentItem(what, requestTag, text);

    }

    @Override
    public void onError(String url) {
        // Errors go to the same two screens as the progress callbacks.
        if (MyApplication.mainActivity != null)
            MyApplication.mainActivity.notifyTimeOut(url);
        if (MyApplication.anyCategoryActivity != null)
            MyApplication.anyCategoryActivity.onTimeout(url);
    }


    /**
     * Created in onCreate; every forwarding method below assumes it is set.
     */
    protected UnityPlayer unityPlayer;

    @Override
    public void onStart(String url) {
        // Video download callbacks go only to the video community screen.
        if (MyApplication.videoCommunityActivity != null)
            MyApplication.videoCommunityActivity.markItemDownloaded(url);
    }

    @Override
    public void onProgress(int currentBytes, String tag, float percentage) {
        DebugLog.logDebug("MMM","onVideoProgress() called");
        if (MyApplication.videoCommunityActivity != null) {
            DebugLog.logDebug("MMM","MyApplication.OnlineVideoActivityInstance != null");
            MyApplication.videoCommunityActivity.notifyProgress(currentBytes, tag, percentage);
        }
        else {
            DebugLog.logDebug("MMM","MyApplication.OnlineVideoActivityInstance == null");

        }
    }

    @Override
    public void onComplete(int type, String tag, String path) {
        // isRefreshing is cleared before forwarding, even when no video screen is present to
        // receive the result; onFailure does the same.
        MyApplication.isRefreshing = false;
        if (MyApplication.videoCommunityActivity != null)
            MyApplication.videoCommunityActivity.onDownloadFinished(type, tag, path);

    }

    @Override
    public void onFailure(String url) {
        MyApplication.isRefreshing = false;
        if (MyApplication.videoCommunityActivity != null)
            MyApplication.videoCommunityActivity.onDownloadTimeout(url);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // ACTION_MULTIPLE events are sent straight to Unity because onKeyDown and onKeyUp below
        // only receive single down and up events.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);

        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds a fresh InterstitialAd on each call and starts loading it. The listener's onAdClosed()
     * callback reads the static pendingAction to open the preview for 101 or MainActivity for 102;
     * any other value does nothing.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_after_Video_create));
        AdRequest adRequest;
        if (DebugLog.enabled) {
            adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_ashush)).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                switch (pendingAction) {
                    case 101:
                        launchPreview(instance);
                        break;
                    case 102:
                        instance.startActivity(new Intent(instance, MainActivity.class));
                        break;
                }
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A window feature has to be requested before content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The last category and page preferences are reset to "Trending" and 0 each time this
        // activity is created.
        PrefsHelper.create(this).putString("pref_key_last_cat", "Trending");
        PrefsHelper.create(this).putInt("pref_key_last_page", 0);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        // The static references and bridge registrations are in place before the Unity player
        // starts, so callbacks and static helpers can find this activity.
        appContext = this;
        instance = this;
        themeBridge.setDelegate(this);
        soundBridge.setCallback(this);
        videoBridge.setListener(this);
        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        unityPlayer.requestFocus();

        loadInterstitialAd();

        // The receiver is only built here; onResume registers it and onPause unregisters it. On
        // "registrationComplete" it makes the FirebaseMessaging call with "global"; on
        // "pushNotification" it only logs the message extra.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    DebugLog.logDebug("Firebase", "Subscribe Call");
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                } else if (intent.getAction().equals("pushNotification")) {
                    DebugLog.logDebug("Firebase", "Msg " + intent.getStringExtra("message"));
                }
            }
        };
    }

    // Quit Unity
    @Override
    protected void onDestroy() {
        // Unity is quit before the activity's own teardown.
        unityPlayer.quit();
        super.onDestroy();
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        unityPlayer.pause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 123 is handled. A denial for which no rationale should be shown, as
        // after the user asks not to be asked again, raises permissionRequested and opens the
        // manual dialog; a grant or an ordinary denial changes nothing here, so the next onResume
        // checks again.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            permissionRequested = true;
                            requestStoragePermission(true);
                        }
                    }
                }
        }
    }

    @Override
    protected void onResume() {
        // Registration failures are logged rather than thrown, so Unity still resumes below.
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("registrationComplete"));
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("pushNotification"));
            NotificationHelper.cancelAllNotifications(this);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logDebug("UnityError", e.getMessage());
        }
        super.onResume();
        unityPlayer.resume();
        // On API 23 and above the permission is rechecked on each resume until permissionRequested
        // is raised, and again when returnedFromSettings is set; below API 23 storage is treated
        // as ready on every resume.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!permissionRequested || returnedFromSettings) {
                returnedFromSettings = false;
                openedSettings = false;
                requestStoragePermission(false);
            }
        } else {
            StorageHelper.onStorageReady(this);
        }

        // This is set after the check above, so the recheck it enables runs on a later resume, not
        // the first one after opening settings.
        if (openedSettings) returnedFromSettings = true;

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }


    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning Unity's result without calling super means the default Activity key handling,
        // such as Back finishing the activity, is not run here.
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch and generic motion events likewise go only to Unity.
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

}
