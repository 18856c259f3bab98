/*
 * Hosts the home screen: a pager that cannot be swiped, a navigation drawer, toolbar buttons, a
 * bottom banner and one interstitial ad. Download events arrive through updateProgress,
 * startDownload, onDownloadDone and notifyTimeOut. Each looks up a fragment by one fixed tag and,
 * when it is found, forwards the event to it as an AllThemesFragment; otherwise it only logs. The
 * back button and the my-videos button share the interstitial: each records pendingAction, then
 * shows the ad if it is loaded, and the ad's close callback runs the recorded action; otherwise
 * the action runs at once. onCreate must call findViews before setupDrawer and setupListeners,
 * which use the found views.
 */
package com.ralririx.bit.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.commit451.scriminsetslayout.ScrollableViewPager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.adapter.MainPagerAdapter;
import com.ralririx.bit.adapter.NavigationAdapter;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.download2.CodedLabel;
import com.ralririx.bit.fragment.AllThemesFragment;
import com.ralririx.bit.support.AppFiles;
import com.ralririx.bit.support.AppShareHelper;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.PrefsHelper;
import com.ralririx.bit.support.SharedState;
import com.ralririx.bit.support.font.FontHelper;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
{
    /**
     * Static, so it holds the pager of the most recently created instance; findViews assigns it.
     */
    public static ScrollableViewPager pager;

    private Toolbar toolbar;
    TextView titleView;
    /**
     * Static so that the static closeDrawer can reach it; it stays null until findViews runs, so
     * closeDrawer must not be called before then.
     */
    private static DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageView shareButton;
    ImageView myVideoButton;
    private ImageView settingButton;
    public static ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    private String[] menuTitles;
    private ArrayList<CodedLabel> drawerItems;
    /**
     * Paired by index with the entries of R.array.menuarray in setupDrawer, so it needs at least
     * as many entries as that array and in the same order.
     */
    private int[] menuIcons = {R.drawable.icon_my_video_drawer,R.drawable.icon_share,
            R.drawable.icon_rate_us,R.drawable.icon_more,R.drawable.icon_privacy,R.drawable.icon_feedback};
    private InterstitialAd interstitialAd;
    /**
     * Holds ACTION_EXIT or ACTION_OPEN_VIDEOS while an ad is showing; its initial value 0 matches
     * neither, so onAdClosed then does nothing.
     */
    private int pendingAction;
    PrefsHelper prefs ;

    final private static int ACTION_EXIT = 101;
    final private static int ACTION_OPEN_VIDEOS = 102;


    /**
     * Closes the drawer only when its start-edge panel is open; otherwise nothing happens.
     */
    public static void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }
    }


    /**
     * Show Bottom Banner Ads
     */
    private void setupBottomAd()
    {
        // The banner is loaded into the frame with id frmlAdBottomContainer, so the layout must
        // contain it.
        AppFiles appFiles = new AppFiles();
        appFiles.loadAdaptiveBanner(this,R.id.frmlAdBottomContainer) ;
    }


    private void setupListeners() {
        // The drawer indicator is turned off in setupDrawer, so this toolbar listener is what
        // opens the drawer from the left edge.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public void onClick(View v) {
                MainActivity.drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        this.myVideoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Must be set before show(), because the ad's onAdClosed reads it to decide what
                // to open.
                pendingAction = ACTION_OPEN_VIDEOS ;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openMyCreation();
                }


            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppShareHelper.shareApp(MainActivity.this);
            }
        });
        this.settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                MainActivity.this.startActivity(intent);
                // This activity finishes, so it is no longer on the back stack once settings is
                // open.
                MainActivity.this.finish();
            }
        });
    }


    private void setupDrawer() {
        setSupportActionBar(this.toolbar);
        styleToolbarTitle();
        // Swiping is turned off, so pages change only through code such as setCurrentItem.
        pager.setCanScroll(false);
        // Keeps pages within four positions of the current one instantiated, so they are not torn
        // down as the current page changes.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(1);
        this.drawerList = (ListView) findViewById(R.id.navdrawerlist);
        this.menuTitles = getResources().getStringArray(R.array.menuarray);
        this.drawerItems = new ArrayList<>();
        // Title i is paired with icon i; with six icons, a seventh title would index past the end
        // of menuIcons.
        for (int i = 0; i < this.menuTitles.length; i++) {
            this.drawerItems.add(new CodedLabel(this.menuTitles[i], this.menuIcons[i]));
        }
        this.drawerList.setAdapter(new NavigationAdapter(this, this.drawerItems));
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            // When the drawer closes, the options menu is rebuilt, with the platform call from
            // Honeycomb on and the support call below it.
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    MainActivity.this.invalidateOptionsMenu();
                } else {
                    MainActivity.this.supportInvalidateOptionsMenu();
                }
            }
        };
        drawerToggle.setHomeAsUpIndicator(R.drawable.home_drawer);
        // With the indicator turned off, the toolbar shows the home_drawer icon and its clicks
        // reach the navigation listener set in setupListeners instead of the toggle.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.setDrawerListener(drawerToggle);
        // Brings the toggle's indicator into line with the drawer's current open or closed state.
        drawerToggle.syncState();
    }


    private void findViews() {
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        pager = (ScrollableViewPager) findViewById(R.id.pagerHome);
        TextView title = (TextView) findViewById(R.id.tvAppTitle);
        titleView = (TextView) findViewById(R.id.tvTitleTextAppName);
        myVideoButton = (ImageView) findViewById(R.id.ivMyVideo);
        // The same medium font is applied to both title views.
        applyTypeface(this, title);
        applyTypeface(this, titleView);
        settingButton = (ImageView) findViewById(R.id.ivSetting);
        shareButton = (ImageView) findViewById(R.id.ivshareApp);



    }


    public void updateProgress(int id, String url, float progress) {
        // The fragment is found by a fixed tag and cast to AllThemesFragment; if it is absent,
        // progress updates are dropped and only logged.
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:2131362212:1");
        if (page != null)
        {
            DebugLog.logDebug("AASS", "page != null Page YES Found");
            AllThemesFragment fragment = (AllThemesFragment) page;
            fragment.updateProgress(id,url,progress);

        } else {
            DebugLog.logDebug("AASS", "page == null Page Not Found");
        }
    }


    public void onDownloadDone(int id,String fileDownloaded,String isUpdate) {

        // The preference accumulates names in brackets: from "" a download of "a.zip" stores
        // "[a.zip]", and a later "b.zip" stores "[a.zip][b.zip]". A repeated name is appended
        // again.
        String itemDownloaded = prefs.getString("pref_key_download_done","");
        prefs.putString("pref_key_download_done",itemDownloaded + "[" +fileDownloaded + "]");


        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:2131362212:1");
        if (page != null)
        {
            DebugLog.logDebug("AASS", "page != null Page YES Found");
            AllThemesFragment fragment = (AllThemesFragment) page;
            // markThemeAvailable returns the theme's position or -1, and the completion view is
            // shown only for a real position.
            int position = fragment.markThemeAvailable(id,fileDownloaded,isUpdate);
            if (position != -1)
            {
                fragment.showDownloadComplete(position);
            }

        } else {
            DebugLog.logDebug("AASS", "page == null Page Not Found");
        }

    }

    public void applyTypeface(Context context, TextView textView) {
        // A new Typeface is built from the asset on every call.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf"));
    }



    public void startDownload(String AnimFileName) {
        DebugLog.logDebug("BF", "startDownload() called AnimFileName = " + AnimFileName);
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:2131362212:1");
        if (page != null)
        {
            DebugLog.logDebug("AASS", "page != null Page YES Found");
            AllThemesFragment fragment = (AllThemesFragment) page;
            fragment.onDownloadStarted(AnimFileName);

        } else {
            DebugLog.logDebug("AASS", "page == null Page Not Found");
        }

       }

    /**
     * Called when queued downloads did not start in time:
     * resets the affected themes and clears the download queue.
     */

    public void notifyTimeOut(String fileName) {

          DebugLog.logDebug("AASS", "onTimeOut() called");
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:2131362212:1");
        if (page != null)
        {
            DebugLog.logDebug("AASS", "page != null Page YES Found");
            AllThemesFragment fragment = (AllThemesFragment) page;
            // Each queued theme in SharedState.themeProgress is reset by name, and the ready state
            // is shown only for positions other than -1.
            for (int i = 0 ; i < SharedState.themeProgress.size() ; i++)
            {
                int mPosition = fragment.resetThemeDownload(SharedState.themeProgress.get(i).name);
                if (mPosition != -1)
                {
                    fragment.showDownloadReady(mPosition);
                }

            }


        } else {
            DebugLog.logDebug("AASS", "page == null Page Not Found");
        }

        // The shared queue is cleared and its index reset to 0 even when the fragment was not
        // found, so a timeout always empties it.
        SharedState.themeProgress.clear();
        SharedState.themeItems.clear();
        SharedState.themeIndex = 0 ;

    }


    public void openMyCreation()
    {
        Intent intent = new Intent(this,MyCreationActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed()
    {
        // Recorded before the ad shows; with no loaded ad, exitApp runs at once.
        pendingAction = ACTION_EXIT ;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            exitApp();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Font factory and status bar styling are applied before super.onCreate and
        // setContentView.
        FontHelper.applyFontFactory(this);
        MyApplication.setStatusBarStyle(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Static reference to this instance, assigned before any ad or view setup.
        MyApplication.mainActivity = this ;


        // Reset Gallery Cache
        MyApplication.getInstance().reloadGalleryImages();
        prefs = PrefsHelper.create(this) ;
        // Ad loading starts here, so the ad may be ready by the time a button is pressed.
        setupInterstitialAd();
        setupBottomAd();
        // Order matters: setupDrawer and setupListeners use the views and static fields that
        // findViews assigns.
        findViews();
        setupDrawer();
        setupListeners();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The switch has no cases, so every item goes to the superclass, which lets the toggle or
        // the platform handle it.
        switch (item.getItemId())
        {

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void styleToolbarTitle() {
        // Finds the first child TextView whose text equals the toolbar title, sets it to 18sp in
        // the medium font and stops; if none matches, nothing changes.
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            View v = this.toolbar.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                if (tv.getText().equals(this.toolbar.getTitle())) {
                    tv.setTextSize(18.0f);
                    applyTypeface(this, tv);
                    return;
                }
            }
        }
    }


    public void setupInterstitialAd()
    {
        interstitialAd = new InterstitialAd(this) ;

        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_home_screen_id));


        AdRequest.Builder builder  = new AdRequest.Builder();
        // The test device is added only when DebugLog.enabled is true.
        if (DebugLog.enabled) {
            builder.addTestDevice(getString(R.string.test_device_ashush));
        }
        AdRequest adRequest = builder.build();


        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // A failed load leaves isLoaded false, so both button paths then run their action
                // directly.
                super.onAdFailedToLoad(errorCode);
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();


                // Runs the action recorded before show(); after closing, the ad is not reloaded in
                // this activity.
                switch (pendingAction)
                {
                    case ACTION_EXIT:
                        exitApp();
                        break;
                    case ACTION_OPEN_VIDEOS:
                        openMyCreation();
                        break;
                    default:
                        break;
                }

            }
        });


        interstitialAd.loadAd(adRequest);
    }

    public void exitApp()
    {
        // ExitActivity is started before this activity finishes, so the task does not end without
        // a screen.
        Intent intent = new Intent(this,ExitActivity.class);
        startActivity(intent);
        finish();

    }
}
