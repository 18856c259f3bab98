/*
 * Five rows of the layout share one click handler that dispatches on view id to the matching
 * static action. Both the toolbar's Up arrow and Back go through one method that starts
 * MainActivity and then finishes.
 */
package com.ralririx.bit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.support.AppShareHelper;

/**
 * Settings screen: rows for sharing and rating the app, more apps, the privacy policy and
 * feedback. MainActivity finishes when it opens this screen, so Back and Up start it again.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar is non-null only because setSupportActionBar ran on the line above,
        // so these two calls must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.ll_share_app).setOnClickListener(this);
        findViewById(R.id.ll_rate_app).setOnClickListener(this);
        findViewById(R.id.ll_more_apps).setOnClickListener(this);
        findViewById(R.id.ll_privacy_policy).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view id outside the five cases falls through and does nothing.
        switch (v.getId()) {
            case R.id.ll_share_app:
                AppShareHelper.shareApp(this);
                break;
            case R.id.ll_rate_app:
                AppShareHelper.rateApp(this);
                break;
            case R.id.ll_more_apps:
                AppShareHelper.showMoreApps(this);
                break;
            case R.id.ll_privacy_policy:
                AppShareHelper.openPrivacyPolicy(this);
                break;
            case R.id.ll_feedback:
                AppShareHelper.sendFeedback(this);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the Up arrow reports once display-home-as-up is enabled.
        if (item.getItemId() == android.R.id.home) {
            // Up reuses the Back path, so both reach MainActivity in the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. Finishing right after startActivity removes this
        // screen, leaving the new MainActivity on top.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
