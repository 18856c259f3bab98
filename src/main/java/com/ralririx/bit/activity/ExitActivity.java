/*
 * Shows an exit screen with a quit button, a rate button and a banner ad. Quitting clears the
 * stored category and page, then finishes both this activity and UnityPlayerActivity.instance.
 * Back returns to MainActivity instead of leaving. prefs is created in onCreate before
 * setupButtons, so the click handlers always find it set.
 */
package com.ralririx.bit.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.PrefsHelper;

public class ExitActivity extends AppCompatActivity {
    PrefsHelper prefs;

    public static void openPlayStore(Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadAd() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest;

        // When DebugLog.enabled is set, the request is built with the test-device string resource;
        // otherwise it is a plain request.
        if (DebugLog.enabled) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(getString(R.string.test_device_ashush))
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });

        mAdView.loadAd(adRequest);
    }

    public void setupButtons() {
        Button btn = (Button) findViewById(R.id.btnExit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.remove("pref_key_last_cat");
                prefs.remove("pref_key_last_page");

                finish();
                // Also finishing the activity that hosts the Unity player closes the app's
                // remaining main screen.
                UnityPlayerActivity.instance.finish();
            }
        });
        btn = (Button) findViewById(R.id.btn_rate_app);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore(ExitActivity.this);
            }
        });
    }

    public void hideSystemUi() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        // API levels 12 to 18 get one system UI value and 19 and above another; below 12 nothing
        // changes.
        int flags = 8;
        if (currentApiVersion > Build.VERSION_CODES.HONEYCOMB && currentApiVersion < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(flags);
        } else if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        } else {
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity rather than closing the app.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_activity);

        prefs = PrefsHelper.create(this);

        hideSystemUi();
        setupButtons();
        loadAd();

    }

}
