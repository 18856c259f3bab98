/*
 * Hosts a single AllThemesFragment under a toolbar titled with the last stored category, and
 * relays theme download events (start, progress, completion and timeout) to that fragment. Two
 * intent flags pick the fragment's constructor arguments and set SharedState.isFromUnityPreview.
 * onCreate must call bindViews, then readIntentExtras, then setupToolbar, because setupToolbar
 * uses the toolbar and builds the fragment from fromHome. Leaving through either the up button or
 * back resets the stored category and page, sends a message to the Unity scene and clears
 * AndroidPluginClass.isChangeThemeLive.
 */
package com.ralririx.bit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.root.bridge.AndroidPluginClass;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.unity3d.player.UnityPlayer;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.customgallery.GalleryState;
import com.ralririx.bit.fragment.AllThemesFragment;
import com.ralririx.bit.support.AppFiles;
import com.ralririx.bit.support.PrefsHelper;
import com.ralririx.bit.support.SharedState;

public class AnyCategoryActivity extends AppCompatActivity {
    /**
     * Assigned only in setupToolbar, so onDownloadComplete, returnToMain and onBackPressed rely on
     * onCreate having run first.
     */
    public static PrefsHelper prefs;
    boolean fromUnity, fromHome;
    private Toolbar toolbar;
    private FrameLayout themeContainer;
    private AllThemesFragment themePage;

    private void loadBottomAd() {
        AppFiles appFiles = new AppFiles();
        appFiles.loadAdaptiveBanner(this, R.id.frmlAdBottomContainer);
    }

    private void readIntentExtras() {
        fromUnity = getIntent().getBooleanExtra(SharedState.unityPreviewExtraKey, false);
        fromHome = getIntent().getBooleanExtra(SharedState.mainHomeExtraKey, false);

        Log.d("CAMEFROM", "came unity : " + fromUnity);
        Log.d("CAMEFROM", "came home : " + fromHome);
        SharedState.isFromUnityPreview = fromUnity || fromHome;
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        themeContainer = (FrameLayout) findViewById(R.id.flThemes);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        prefs = PrefsHelper.create(this);

        // Falls back to "Trending" when nothing is stored; returnToMain and onBackPressed write
        // "Trending" back.
        String lastCategory = prefs.getString("pref_key_last_cat", "Trending");
        getSupportActionBar().setTitle(lastCategory);

        showThemePage();
    }

    private void showThemePage() {
        Log.d("ISFROMWHICH", "val : " + SharedState.isFromUnityPreview);
        // A page the system restored, for example after a rotation, is kept instead of adding
        // another.
        themePage = (AllThemesFragment) getSupportFragmentManager().findFragmentById(R.id.flThemes);
        if (themePage != null)
            return;
        // Coming from home builds the fragment with (false, 0); any other entry, including from
        // Unity, builds it with (true, 1).
        themePage = fromHome ? new AllThemesFragment(false, 0) : new AllThemesFragment(true, 1);
        getSupportFragmentManager().beginTransaction().add(R.id.flThemes, themePage).commit();
    }

    /**
     * Progress is forwarded unchanged; if the fragment does not exist yet, the update is dropped
     * and only logged.
     */
    public void onDownloadProgress(int offset, String name, float progress) {
        if (themePage != null) {
            Log.d("AASS", "page != null Page YES Found");
            themePage.updateProgress(offset, name, progress);
        } else {
            Log.d("AASS", "page == null Page Not Found");
        }

    }

    public void onDownloadComplete(int offset, String name, String path) {
        // Appends "[name]" to a running string with no duplicate check, e.g. "" then "[a]" then
        // "[a][b]"; a repeated name is appended again.
        String downloaded = prefs.getString("pref_key_download_done", "");
        prefs.putString("pref_key_download_done", downloaded + "[" + name + "]");
        if (themePage != null) {
            Log.d("AASS", "page != null Page YES Found");
            // A returned index of -1 skips the completion display.
            int index = themePage.markThemeAvailable(offset, name, path);
            if (index != -1) {
                themePage.showDownloadComplete(index);
            }
        } else {
            Log.d("AASS", "page == null Page Not Found");
        }
    }

    public void startDownload(String AnimFileName) {
        Log.d("BF", "startDownload() called AnimFileName = " + AnimFileName);
        if (themePage != null) {
            Log.d("AASS", "page != null Page YES Found");
            themePage.onDownloadStarted(AnimFileName);
        } else {
            Log.d("AASS", "page == null Page Not Found");
        }
    }

    public void onTimeout(String name) {
        Log.d("AASS", "onTimeOut() called");
        if (themePage != null) {
            Log.d("AASS", "page != null Page YES Found");
            // Every queued entry in SharedState.themeProgress is reset by its name, and each one
            // the fragment finds is shown as ready to download again.
            for (int i = 0; i < SharedState.themeProgress.size(); i++) {
                int index = themePage.resetThemeDownload(SharedState.themeProgress.get(i).name);
                if (index != -1) {
                    themePage.showDownloadReady(index);
                }
            }
        } else {
            Log.d("AASS", "page == null Page Not Found");
        }
        // The shared queues and themeIndex are cleared even when the fragment is missing, so
        // nothing from the timed-out batch survives.
        SharedState.themeProgress.clear();
        SharedState.themeItems.clear();
        SharedState.themeIndex = 0;
    }

    public void returnToMain() {
        prefs.putString("pref_key_last_cat", "Trending");
        prefs.putInt("pref_key_last_page", 0);

        // The Unity message and the nullSongSelected flag both record that no song is chosen.
        UnityPlayer.UnitySendMessage("SelectMusic", "GetNullSong", "");
        GalleryState.nullSongSelected = true;

        fromHome = false;
        fromUnity = false;
        boolean backToMain = AndroidPluginClass.isChangeThemeLive;
        AndroidPluginClass.isChangeThemeLive = false;
        // finish only schedules the close; as on back, MainActivity is launched only when no live
        // theme change is under way.
        finish();
        if (!backToMain)
            startActivity(new Intent(this, MainActivity.class));

    }

    @Override
    public void onBackPressed() {
        prefs.putString("pref_key_last_cat", "Trending");
        prefs.putInt("pref_key_last_page", 0);

        UnityPlayer.UnitySendMessage("SelectImage", "BackThemeSelector", "");
        GalleryState.nullSongSelected = true;
        fromHome = false;
        fromUnity = false;
        Log.d("AAAA", "Other isChangeThemeLive" + AndroidPluginClass.isChangeThemeLive);
        // MainActivity is started only when isChangeThemeLive is false; the flag is then cleared
        // either way, so a later back press will start it.
        if (!AndroidPluginClass.isChangeThemeLive) {
            Log.d("AAAA", "In isChangeThemeLive" + AndroidPluginClass.isChangeThemeLive);
            startActivity(new Intent(this, MainActivity.class));
        }
        AndroidPluginClass.isChangeThemeLive = false;
        Log.d("AAAA", "Out isChangeThemeLive" + AndroidPluginClass.isChangeThemeLive);
        finish();
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status-bar styling is applied before super.onCreate.
        MyApplication.setStatusBarStyle(this);
        super.onCreate(savedInstanceState);
        // Stores this instance in a static field on MyApplication.
        MyApplication.anyCategoryActivity = this;

        setContentView(R.layout.activity_any_category);
        loadBottomAd();

        bindViews();
        readIntentExtras();
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag on destroy means the next instance starts with it false.
        AndroidPluginClass.isChangeThemeLive = false;
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow leaves through returnToMain, and the item is still passed on to super.
        if (id == android.R.id.home) {
            returnToMain();
        }
        return super.onOptionsItemSelected(item);
    }
}
