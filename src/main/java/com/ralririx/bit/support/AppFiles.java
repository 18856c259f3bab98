/*
 * Builds storage paths for the app and runs the AdMob banner. The paths are a subfolder of the
 * internal files directory and folders under the external-storage folder named by
 * MyApplication.appFolderName, and each getter creates its directory when it is missing before
 * returning the path. loadAdaptiveBanner waits for the container's layout, sizes an anchored
 * adaptive banner to its width and loads it with a request from buildAdRequest. When
 * DebugLog.enabled is set, buildAdRequest first installs a global test-device configuration.
 */
package com.ralririx.bit.support;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.application.MyApplication;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class AppFiles {



    /**
     * Computed once when the class loads; unlike getExternalAppDir, nothing here creates the
     * folder on disk.
     */
    public static String appRootPath = Environment.getExternalStorageDirectory()
            + File.separator + MyApplication.appFolderName;

    static File getInternalFilesDir(Context c) {
        return c.getFilesDir();
    }

    public static String LOCAL_THEME_DIR_NAME = "local_theme";
    public static String DEFAULT_MUSIC_DIR_NAME = "default_music";
    public static String TEMP_AUDIO_FILE_NAME = "ffpTempAud";

    /**
     * mkdir creates only the last level, relying on the Context's files directory already
     * existing; the path is returned even if creation fails.
     */
    public static String getLocalThemeDir(Context c) {
        String dirPath = getInternalFilesDir(c).getAbsolutePath() + File.separator + LOCAL_THEME_DIR_NAME;
        File newFile = new File(dirPath);
        if (!newFile.exists()) {
            newFile.mkdir();
        }
        return newFile.getAbsolutePath();
    }

    public final String getAppFolderName() {
        return MyApplication.appFolderName;
    }

    public void loadAdaptiveBanner(final Activity activity, int adviewResId) {
        final FrameLayout adContainer = activity.findViewById(adviewResId);

        // Posting defers the work until after the container is laid out, so getWidth can return
        // its measured width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                float density = outMetrics.density;

                float adWidthPixels = adContainer.getWidth();

                // A zero width means the container is not measured yet, so the full screen width
                // is used instead.
                if (adWidthPixels == 0) {
                    adWidthPixels = outMetrics.widthPixels;
                }

                // Converts pixels to density-independent units, e.g. 1080 px at density 2.625
                // gives 411.
                int adWidth = (int) (adWidthPixels / density);


                AdSize adSize;
                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
                // Clearing old views keeps repeated calls from stacking banners, and reserving the
                // banner height keeps the layout from jumping when the ad arrives.
                adContainer.removeAllViews();
                adContainer.setMinimumHeight(adSize.getHeightInPixels(activity));

                AdView adView = new AdView(activity);
                adView.setAdUnitId(activity.getString(R.string.admob_adaptive_banner_id));
                adContainer.addView(adView);
                adView.setAdSize(adSize);


                AdRequest adRequest = buildAdRequest(activity);
                adView.loadAd(adRequest);
                // The container is shown only once an ad loads and is removed from layout on
                // failure.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        adContainer.setVisibility(View.GONE);
                    }
                });

            }
        });
    }

    /**
     * The returned path ends with a separator, and mkdirs also creates any missing parent folders.
     */
    public final String getExternalAppDir() {
        String dirExternalPath = Environment
                .getExternalStorageDirectory().toString()
                + File.separator
                + getAppFolderName()
                + File.separator;
        File file = new File(dirExternalPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dirExternalPath;
    }

    public AdRequest buildAdRequest(Context context){
        AdRequest.Builder b = new AdRequest.Builder();
        // The test-device setting goes into the global MobileAds configuration, so it affects
        // every later request; the rebuilt builder adds nothing to this request itself.
        if(DebugLog.enabled){
            String deviceId = context.getString(R.string.test_device_ashush);
            List<String> testDeviceIds = Arrays.asList(deviceId);
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
            b = new AdRequest.Builder();
        }
        return b.build();
    }


    public String getTheamSongDirectory() {
        String dirPath = getExternalAppDir() + File.separator + ".TheamSongDir";
        File newFile = new File(dirPath);
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        return dirPath;
    }

    public String getVideoCommunityDir() {
        String dirPath = getExternalAppDir() + File.separator + "VideoCommunityDir";
        File newFile = new File(dirPath);
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        return dirPath;
    }
}
