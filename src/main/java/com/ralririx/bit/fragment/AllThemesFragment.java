/*
 * Shows a horizontal strip of theme categories above a two-column grid of themes, and lets the
 * user download a theme or open it in the Unity player. Loading runs in a chain: lazyLoad calls
 * manageDataLoading, which reads category names from the network or the offline JSON cache.
 * setupCategoryList then builds the strip, and setupThemeGrid and fetchData load the current page,
 * which setThemeAdapter shows after updateDownloadStates has worked out each theme's state.
 * Downloads go through SharedState: startDownload queues a task and a progress entry, then starts
 * a service. Callbacks such as onDownloadStarted, updateProgress, markThemeAvailable and
 * resetThemeDownload find the row again by bundle name and redraw its card. onlineThemes and
 * themeList hold the same Config objects, and every lookup by position indexes themeList.
 */
package com.ralririx.bit.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.unity3d.player.UnityPlayer;
import com.ralririx.bit.adapter.CategoryAdapter;
import com.ralririx.bit.adapter.SongAdapter;
import com.ralririx.bit.activity.UnityPlayerActivity;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.data.ThemeDownloadTask;
import com.ralririx.bit.data.ThemeRepository;
import com.ralririx.bit.download2.AppLauncher;
import com.ralririx.bit.download2.Config;
import com.ralririx.bit.download2.DownloadRequest;
import com.ralririx.bit.download2.PlaybackOptions;
import com.ralririx.bit.download2.TabList;
import com.ralririx.bit.download2.TaskState;
import com.ralririx.bit.service.TheameDownloadService;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.OfflineJsonStore;
import com.ralririx.bit.support.PrefsHelper;
import com.ralririx.bit.support.SharedState;
import com.ralririx.bit.support.app.AppInfo;
import com.ralririx.bit.support.font.FontHelper;
import com.ralririx.bit.view.DonutProgressWithRoundVal;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AllThemesFragment extends LazyLoadFragment {

    public static int visiblePage;
    private RecyclerView themeRecycler;
    private RecyclerView categoryRecycler;
    private InterstitialAd interstitialAd;
    Context context;
    /**
     * Category names with their server ids, from fetchCategoryData or the offline tab cache.
     * LoadDataTask reads ids at page minus 1, because Trending sits at page 0 and has no id.
     */
    public TabList themeResponse;
    /**
     * Index into categoryNames of the shown category, with 0 meaning Trending. onCreateView
     * restores it from the "pref_key_last_page" preference, and setCurrentPage changes it.
     */
    public int currentPage = 0;
    ThemeRepository themeRepository;
    String[] tags = {"Problem"};
    private String categoryName;
    SongAdapter themeAdapter;
    CategoryAdapter categoryAdapter;
    /**
     * Static, and replaced each time onCreateView runs.
     */
    public static PrefsHelper prefs;
    /**
     * Themes of the current page, as parsed from the network or the cache. syncThemeList copies
     * its entries into themeList.
     */
    public ArrayList<Config> onlineThemes = new ArrayList<>();
    /**
     * The list given to SongAdapter. Positions passed to the card helpers index this list, and the
     * bundle-name lookups scan it in order.
     */
    public ArrayList<Config> themeList = new ArrayList<>();
    ArrayList<String> categoryNames;
    RelativeLayout loadingLayout;
    private boolean loaded2 = false;
    View mainScreenView;
    SwipeRefreshLayout swipeRefresh;
    private LinearLayout retryLayout;
    private Button retryButton;
    TextView oopsText, noInternetText;
    AlertDialog alertDialog;
    String appVersion;
    /**
     * Size of onlineThemes at the last setThemeAdapter. A swipe refresh rebuilds the grid only
     * when the current size differs from it.
     */
    int lastThemeCount;
    /**
     * Set by prepareTheme and read by openTheme. When an interstitial is shown, openTheme may run
     * later from onAdClosed.
     */
    String themeInfo;
    GridLayoutManager gridLayoutManager;
    /**
     * Starts at -1 and becomes 0 once a page with exactly one theme is shown. No line here sets it
     * back. While it is 0, markThemeAvailable and resetThemeDownload refresh the whole adapter.
     */
    int singleTheme = -1;
    /**
     * Both values come from the argument bundle. The category strip is visible at start only when
     * showCategories is true and viewMode is 2.
     */
    boolean showCategories;
    int viewMode;

    /**
     * The system recreates the fragment with this constructor; onCreateView reads both settings
     * back from the arguments.
     */
    public AllThemesFragment() {
    }

    /**
     * The settings go into the arguments bundle rather than fields, so they are still there when
     * the system recreates the fragment with the empty constructor.
     */
    public AllThemesFragment(boolean showCategories, int viewMode) {
        DebugLog.logDebug("VALLLLLLLL", "v : " + viewMode);
        Bundle args = new Bundle();
        args.putBoolean("showCategories", showCategories);
        args.putInt("viewMode", viewMode);
        setArguments(args);
    }

    /**
     * Updates only a card that is on screen. The child index is the adapter position minus the
     * first visible position: position 7 with item 4 first visible gives child 3. A row off screen
     * gives an index outside the children, getChildAt returns null, and the method returns. The
     * cast truncates the progress, so 42.9 shows as 42.
     */
    private void setItemProgress(int position, float progress) {

        DebugLog.logDebug("UUU", "B IF index = " + position + " progress = " + progress);
        View updateCard = themeRecycler.getChildAt(position - gridLayoutManager.findFirstVisibleItemPosition());
        DebugLog.logDebug("UUU", "B IF index = " + position + " progress = " + progress);

        if (updateCard == null) {
            DebugLog.logDebug("UUU", "IN IF v == null");
            return;
        } else {
            DebugLog.logDebug("UUU", "IN IF v != null");
            DonutProgressWithRoundVal donut_progress = updateCard.findViewById(R.id.donut_progress);
            donut_progress.setVisibility(View.VISIBLE);
            RelativeLayout rlDownloadTheme = updateCard.findViewById(R.id.rlDownloadTheme);
            rlDownloadTheme.setVisibility(View.VISIBLE);
            donut_progress.setProgress((int) progress);
            ImageView id_list_download = updateCard.findViewById(R.id.id_list_download);
            id_list_download.setVisibility(View.GONE);
        }

    }

    private void startDownload(Config config) {
        // Only one download may be queued at a time. While any entry is in themeProgress, every new
        // request is refused with a toast.
        if (SharedState.themeProgress.size() > 0) {
            Toast.makeText(context, "Please Wait.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Set to true when a themeProgress entry already carries this theme's bundle name.
        boolean isInsideQueue = false;

        String AssetFileNameFind = config.getBundleName();

        DebugLog.logDebug("TTT", "AssetFileNameFind = " + AssetFileNameFind);

        DebugLog.logDebug("TTT", "mPrgModelTheame Loop");

        for (int i = 0; i < SharedState.themeProgress.size(); i++) {
            DebugLog.logDebug("TTT", "mPrgModelTheame(" + i + ")" + SharedState.themeProgress.get(i).name);
            if (SharedState.themeProgress.get(i).name.equals(AssetFileNameFind)) {
                isInsideQueue = true;
                break;
            }
        }

        DebugLog.logDebug("TTT", "AlreadyInQue = " + isInsideQueue);

        // A theme is queued only if its bundle name is not already in themeProgress. The bundle name
        // is the key that every progress callback uses to find the theme's row again.
        if (!isInsideQueue) {
            // downloading=true with downloaded=false is the in-progress state. onDownloadStarted sets
            // the same pair, and the adapter must be refreshed so the card shows it.
            config.setDownloading(true);
            config.setDownloaded(false);

            themeAdapter.notifyDataSetChanged();

            // pageIndex records which category page started the download.
            ThemeDownloadTask task = new ThemeDownloadTask(getActivity());

            task.pageIndex = currentPage;

            // The bundle name is passed with the request; it is the same key the progress entry
            // and the callbacks use.
            task.setRequest(createDownloadInfo(getActivity(), config), config.getBundleName());

            // The task and its themeProgress entry are both added before the service starts, so the
            // service finds them as soon as it runs.
            SharedState.themeItems.add(task);

            DebugLog.logDebug("TTT", "START SIZ = " + SharedState.themeItems.size());

            PlaybackOptions musicItem = new PlaybackOptions();

            musicItem.name = config.getBundleName();
            musicItem.downloading = true;
            musicItem.downloaded = false;
            musicItem.progress = 0;

            // updateDownloadStates copies downloading and downloaded from this entry back onto the
            // theme. A rebuilt list therefore keeps showing the download in progress.
            SharedState.themeProgress.add(musicItem);

            // The intent carries no extras. The service is left to find its work in
            // SharedState.themeItems.
            Intent service = new Intent(getActivity(), TheameDownloadService.class);
            getActivity().startService(service);

        }
    }

    /**
     * Offers to open the store listing of this app. The market: URI is tried first; if no activity
     * handles it, ActivityNotFoundException falls back to the web page of the same package.
     */
    private void showUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialog);
        builder.setMessage("Update Application to use this theme.");
        // Both button handlers dismiss through the alertDialog field, which is set by create()
        // below before any button can be pressed.
        builder.setPositiveButton("Update", (dialog, which) -> {

            Intent updateIntent;

            try {
                updateIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()));
                startActivity(updateIntent);

            } catch (ActivityNotFoundException anfe) {
                updateIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + context.getPackageName()));
                startActivity(updateIntent);
            }

            alertDialog.dismiss();
        });
        builder.setNegativeButton("Later", (dialog, which) -> alertDialog.dismiss());
        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Builds the parameter string and opens the theme, showing the interstitial first when one has
     * loaded. Otherwise openTheme runs at once.
     */
    private void prepareTheme(Config config) {
        AppLauncher.launch(config.getThemeId(), UnityPlayerActivity.appContext);

        // Theme parameters handed to Unity, separated by '?'
        themeInfo = config.getGameObjectName() + "?"
                + config.getBundlePath() + "?"
                + config.getImageCount() + "?"
                + config.getHeight() + "?"
                + config.getWidth() + "?"
                + config.getVideoOrCard() + "?"
                + config.getSoundPath();

        // If the ad is shown, openTheme runs later from the listener's onAdClosed rather than
        // here.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            openTheme();
        }
    }

    /**
     * Puts an on-screen card into its downloading look with the ring at 0. It uses the same
     * child-index mapping as setItemProgress and likewise skips rows off screen.
     */
    private void showDownloadProgress(int position) {

        View updateCard = themeRecycler.getChildAt(position - gridLayoutManager.findFirstVisibleItemPosition());
        DebugLog.logDebug("UUU", "B IF index = " + position);

        if (updateCard == null) {
            DebugLog.logDebug("UUU", "IN IF v == null");
            return;
        } else {
            DebugLog.logDebug("UUU", "IN IF v != null");
            DonutProgressWithRoundVal donut_progress = updateCard.findViewById(R.id.donut_progress);
            donut_progress.setVisibility(View.VISIBLE);
            RelativeLayout rlDownloadTheme = updateCard.findViewById(R.id.rlDownloadTheme);
            rlDownloadTheme.setVisibility(View.VISIBLE);
            donut_progress.setProgress(0);
            ImageView id_list_download = updateCard.findViewById(R.id.id_list_download);
            id_list_download.setVisibility(View.GONE);
        }

    }

    /**
     * Marks the first not-ready theme whose bundle name equals animFileName as downloaded
     * (downloading=false, downloaded=true). Returns its index, or -1 if there is no match or no
     * adapter yet.
     */
    public int markThemeAvailable(int currentTheme, String animFileName, String soundFileName) {

        int currentItemPosition = -1;

        // With no adapter yet, nothing is marked and -1 is returned.
        if (themeAdapter != null) {

            DebugLog.logDebug("FFF", "mAdapter != null");

            DebugLog.logDebug("FFF", "mMusicDatas.size() = " + themeList.size());

            for (int i = 0; i < themeList.size(); i++) {
                // Themes whose isReady() is true are skipped by every bundle-name search in this
                // class.
                if (!themeList.get(i).isReady()) {
                    DebugLog.logDebug("FFF", "mMusicDatas.get(" + i + ").AssetFileName = " + themeList.get(i).getBundleName());
                    DebugLog.logDebug("FFF", " AnimFileName = " + animFileName);
                    if (themeList.get(i).getBundleName().equals(animFileName)) {
                        themeList.get(i).setDownloading(false);
                        themeList.get(i).setDownloaded(true);
                        DebugLog.logDebug("FFF", "Found At idx = " + i);
                        currentItemPosition = i;
                        break;
                    }
                }
            }

            // Only in single-theme mode is the whole adapter refreshed here. On other pages the
            // returned index is the only link back to the changed row.
            if (singleTheme == 0) {
                themeAdapter.notifyDataSetChanged();
            }

            return currentItemPosition;
        } else {
            DebugLog.logDebug("FFF", "mAdapter == null");
            return currentItemPosition;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context must be set before anything else here, because setupInterstitialAd,
        // PrefsHelper.create and the later loading steps all use it.
        context = getActivity();
        setupInterstitialAd();

        themeRepository = new ThemeRepository();
        prefs = PrefsHelper.create(context);
        View rootView = inflater.inflate(R.layout.fragment_all_fragments, container, false);
        categoryRecycler = rootView.findViewById(R.id.id_rv_categories);
        mainScreenView = rootView.findViewById(R.id.viewMainScreen);
        loadingLayout = rootView.findViewById(R.id.rl_loading_pager);
        themeRecycler = rootView.findViewById(R.id.id_rv_container);
        retryLayout = rootView.findViewById(R.id.llRetry);
        retryButton = rootView.findViewById(R.id.btnRetry);

        oopsText = rootView.findViewById(R.id.tvOoops);
        noInternetText = rootView.findViewById(R.id.tvNoInternet);
        swipeRefresh = rootView.findViewById(R.id.swipeContainer);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        // If showCategories is false or viewMode is not 2, both the strip and the main screen view
        // start hidden. loadOnlineTabs shows them again after a successful fetch.
        showCategories = getArguments().getBoolean("showCategories");
        viewMode = getArguments().getInt("viewMode");
        if (showCategories && viewMode == 2) {
            categoryRecycler.setVisibility(View.VISIBLE);
            mainScreenView.setVisibility(View.VISIBLE);
        } else {
            categoryRecycler.setVisibility(View.GONE);
            mainScreenView.setVisibility(View.GONE);
        }

        FontHelper.applyMediumFont(getActivity(), retryButton);
        FontHelper.applyRegularFont(getActivity(), oopsText);
        FontHelper.applyRegularFont(getActivity(), noInternetText);
        // The restored page and category name are what fetchData later loads. With nothing saved,
        // page 0 and "Trending" are used.
        currentPage = prefs.getInt("pref_key_last_page", 0);
        categoryName = prefs.getString("pref_key_last_cat", "Trending");

        DebugLog.logDebug("TAGUUIII", "Page :- " + currentPage);
        DebugLog.logDebug("TAGUUIII", "Cat :- " + categoryName);
        // Wires the retry button and the swipe refresh. The views must already be looked up above.
        resetState();
        return rootView;
    }

    /**
     * Maps Config fields onto the request: the sound file with its expected size, and the bundle
     * (anim) file with its expected size. The same
     * pairs are checked in updateDownloadStates. Returns null if either URL does not parse.
     */
    public DownloadRequest createDownloadInfo(Context context, Config mPrgModel) {
        DownloadRequest info;
        try {
            info = new DownloadRequest();
            info.setContext(context);
            info.setSoundFile(new File(mPrgModel.getSoundPath()));
            info.setSourceUrl(new URL(mPrgModel.getSoundUrl()));
            info.setTitle(mPrgModel.getSoundFileName());
            info.setSoundSize(mPrgModel.getSoundSize());
            info.setBackupUrl(new URL(mPrgModel.getBundleDownloadUrl()));
            info.setBundleSize(mPrgModel.getBundleSize());
            info.setBundleFile(new File(mPrgModel.getBundlePath()));
            // The bundle name goes in as the description, the same name that themeProgress entries
            // carry.
            info.setDescription(mPrgModel.getBundleName());
            return info;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void lazyLoad() {
        // The data chain starts only here, not in onCreateView.
        super.lazyLoad();
        manageDataLoading();
    }

    /**
     * Stores the progress on the first not-ready theme with this bundle name and redraws its card
     * if that card is on screen. cat_idx is only logged.
     */
    public void updateProgress(int cat_idx, String AnimFileName, float prg) {

        DebugLog.logDebug("BF", "onProgress() called cat_idx = " + cat_idx + " VisiablePage = " + visiblePage);

        DebugLog.logDebug("MMM", "updateProgress()");

        DebugLog.logDebug("MMM", "AnimFileName = " + AnimFileName);
        DebugLog.logDebug("MMM", "prg = " + prg);

        for (int i = 0; i < themeList.size(); i++) {
            if (!themeList.get(i).isReady()) {
                if (themeList.get(i).getBundleName().equals(AnimFileName)) {
                    DebugLog.logDebug("MMM", "IDX = " + i);
                    // The value is kept on the Config so it is not lost when the card is off
                    // screen.
                    themeList.get(i).setProgress((int) prg);
                    setItemProgress(i, prg);
                    break;
                }
            }
        }

    }

    public void onThemeClicked(Config config, boolean isDownloadClicked, int position) {
        MyApplication.isPaused = false;
        MyApplication.selectedFolderPosition = 0;

        boolean isUpdateRequired = false;

        // The theme's minimum app version and the installed versionName are compared part by
        // part. For example, a theme needing "2.5" on app "2.4", or "1.10" on app "1.9", shows the
        // update dialog instead of opening or downloading.
        String themeAppVersion = config.getMinAppVersion();

        // A theme whose minimum version is not newer than the app proceeds to download or open.
        try {
            // null means the version has not been read yet, so the package lookup runs once per
            // fragment.
            if (appVersion == null)
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            DebugLog.logDebug("VER", "TheameAppVersion = " + themeAppVersion);
            DebugLog.logDebug("VER", "CurrentAppVersion = " + appVersion);

            if (AppInfo.isNewer(themeAppVersion, appVersion)) {
                isUpdateRequired = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!isUpdateRequired) {
            if (isDownloadClicked) {
                // When the connectivity check fails, the click ends without queueing anything.
                if (themeRepository.checkConnectivity(context, true)) {

                    // For a theme with origin "1", a set isInitialized flag refuses the download.
                    // Any other origin sets the flag and continues. No line in this class sets it
                    // back to false.
                    if (config.getOrigin().equals("1")) {
                        if (MyApplication.isInitialized) {
                            Toast.makeText(context, "Please wait until,another theme download finished!", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        MyApplication.isInitialized = true;
                    }

                    startDownload(config);
                } else {
                    return;
                }
            } else {
                // A click that is not a download click opens the theme.
                prepareTheme(config);
            }
        } else {
            showUpdateDialog();
        }
    }

    /**
     * Deletes a file only if its length differs from the expected size. For example, with 5000
     * expected and 3000 on disk the file is removed, while a file of exactly 5000 bytes is kept. A
     * missing file is never touched.
     */
    public void deleteIfIncomplete(String filePath, long fileLength) {
        File file = new File(filePath);
        boolean complete = file.length() == fileLength;
        if (file.exists() && !complete) {
            file.delete();
        }
    }

    /**
     * Runs only while the done-list preference is empty, and builds it from files already on disk.
     * Every not-ready theme whose sound and bundle files both exist at their expected sizes is
     * added. Once the list holds anything, this method does nothing, so themes downloaded later
     * must be added elsewhere.
     */
    public void checkOldVersionDownloadedTheme() {
        DebugLog.logDebug("TTT", "checkOldVersionDownloadedTheame() called");

        String downloadDone = prefs.getString("pref_key_download_done", "");
        if (downloadDone.equals("")) {
            DebugLog.logDebug("TTT", "PrefData Is Null = >>" + downloadDone + "<<");
            for (int i = 0; i < themeList.size(); i++) {

                if (!themeList.get(i).isReady()) {
                    DebugLog.logDebug("TTT", "********** LOOP START **********");
                    File SoundFile = new File(themeList.get(i).getSoundPath());
                    File AnimFile = new File(themeList.get(i).getBundlePath());

                    DebugLog.logDebug("TTT", "SoundFile = " + SoundFile);
                    DebugLog.logDebug("TTT", "AnimFile  = " + AnimFile);

                    if (SoundFile.exists() && (SoundFile.length() == themeList.get(i).getSoundSize())) {
                        DebugLog.logDebug("TTT", "SoundFile.exists() with full length");

                        if (AnimFile.exists() && (AnimFile.length() == themeList.get(i).getBundleSize())) {
                            DebugLog.logDebug("TTT", "AnimFile.exists() with full length");
                            // The preference is read again for each match so the names add up. Two
                            // matching themes a and b give "[a][b]".
                            downloadDone = prefs.getString("pref_key_download_done", "");
                            // Names are appended in brackets so that contains() later matches
                            // whole names. For example, "[ab]" does not match a lookup of "[a]".
                            prefs.putString("pref_key_download_done", downloadDone + "[" + themeList.get(i).getBundleName() + "]");

                        } else {
                            DebugLog.logDebug("TTT", "AnimFile.exists() NOT");
                        }

                    } else {
                        DebugLog.logDebug("TTT", "SoundFile.exists() NOT");
                    }

                    DebugLog.logDebug("TTT", "********** LOOP END **********");
                }
            }
        } else {
            DebugLog.logDebug("TTT", "PrefData Not Null = >>" + downloadDone + "<<");
        }

    }

    /**
     * Creates the interstitial and starts loading it. prepareTheme checks isLoaded at click time.
     * If loading fails, the click simply opens the theme without an ad.
     */
    public void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_adv));
        AdRequest.Builder builder = new AdRequest.Builder();

        AdRequest adRequest;

        // The only difference between the branches is the test device added while DebugLog.enabled
        // is set; both build the same request otherwise.
        if (DebugLog.enabled) {
            builder.addTestDevice(getString(R.string.test_device_ashush));
            adRequest = builder.build();
        } else {
            adRequest = builder.build();
        }

        // Opens the selected theme once the interstitial is done
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                openTheme();
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Sends themeInfo to the Unity object "AssetBundle" through its "DownloadAssetBundle" method,
     * then finishes the host activity and the two activities held in MyApplication.
     */
    public void openTheme() {
        DebugLog.logDebug("Theme", "Theme Info : " + themeInfo);
        UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", themeInfo);
        getActivity().finish();

        // Any exception here is logged and swallowed. If finishing mainActivity throws,
        // anyCategoryActivity is not finished.
        try {
            MyApplication.mainActivity.finish();
            MyApplication.anyCategoryActivity.finish();
        } catch (Exception ignored) {
            DebugLog.logDebug("ThemeUse", "Eror : " + ignored.getMessage());
        }
    }

    public void resetState() {
        // Retry loads the tabs again only when the network is available; otherwise the retry
        // layout stays up.
        retryButton.setOnClickListener(view -> {
            if (ThemeRepository.isNetworkAvailable(getActivity())) {
                loadOnlineTabs();
                loadingLayout.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        });

        // The grid is rebuilt only when the theme count changed since the last build, for example
        // from 12 to 15 after a background load. The spinner is always stopped.
        swipeRefresh.setOnRefreshListener(() -> {
            if (lastThemeCount != onlineThemes.size()) {
                setThemeAdapter();
            }
            swipeRefresh.setRefreshing(false);
        });
    }

    /**
     * The tabs are fetched online only on the first launch with a network. The flag is cleared
     * before that fetch, so every later call reads the offline cache even if the fetch timed out.
     */
    public void manageDataLoading() {
        DebugLog.logDebug("WWW", "manageDataLoading() called");

        DebugLog.logDebug("WWW", "MyApplication.isFirstLaunchApp = " + MyApplication.isFirstLaunchApp);

        if (MyApplication.isFirstLaunchApp) {

            if (ThemeRepository.isNetworkAvailable(context)) {
                DebugLog.logDebug("WWW", "Yes Connected");
                MyApplication.isFirstLaunchApp = false;
                loadOnlineTabs();
            } else {
                DebugLog.logDebug("WWW", "Not Connected");
                loadOfflineTabs();
            }

        } else {
            loadOfflineTabs();
        }
    }

    /**
     * Fetches category names on a background thread and adds them after "Trending". On success it
     * shows the strip and builds the lists; on timeout or lost network it shows the retry layout.
     */
    public void loadOnlineTabs() {
        DebugLog.logDebug("WWW", "setHoriZontalTab() called");
        DebugLog.logDebug("FFF", "setHoriZontalTab() called");
        loadingLayout.setVisibility(View.VISIBLE);
        categoryNames = new ArrayList<>();
        categoryNames.clear();

        // "Trending" is always entry 0, ahead of the server names. Page 0 therefore means Trending
        // in fetchData, and server ids are indexed as page minus 1.
        categoryNames.add("Trending");

        if (themeRepository.checkConnectivity(context, false)) {
            DebugLog.logDebug("FFF", "Yes Connected");
            new AsyncTask<Void, Void, Void>() {

                // A sentinel that stays as it is unless doInBackground copies the response status
                // over it.
                String status = "#INIT#";

                @Override
                protected Void doInBackground(Void... voids) {

                    DebugLog.logDebug("FFF", "Ano doInBackground()");
                    // The response is kept in the field because LoadDataTask reads its ids and
                    // status later.
                    themeResponse = themeRepository.fetchCategoryData();
                    status = themeResponse.status;
                    if (themeResponse.names.size() > 0) {
                        for (int i = 0; i < themeResponse.names.size(); i++)
                            categoryNames.add(themeResponse.names.get(i));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void Void) {
                    DebugLog.logDebug("FFF", "Ano onPostExecute()");

                    // The network is checked again after the fetch, since it can drop while the
                    // task runs.
                    if (ThemeRepository.isNetworkAvailable(context)) {
                        if (!status.equals("#TIME_OUT#")) {
                            categoryRecycler.setVisibility(View.VISIBLE);
                            mainScreenView.setVisibility(View.VISIBLE);
                            setupCategoryList();
                        } else {
                            Toast.makeText(context, "Slow Internet Connection.", Toast.LENGTH_SHORT).show();
                            loadingLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }.execute();

        } else {
            DebugLog.logDebug("FFF", "No Connected $%%^*");

            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the category names from the cached tab JSON, with "Trending" first as in the online
     * path. With no cache, the retry layout is shown.
     */
    public void loadOfflineTabs() {
        DebugLog.logDebug("WWW", "manageOfflineTabData() called");

        String jsonData = OfflineJsonStore.loadTabJson();
        if (jsonData != null) {

            loadingLayout.setVisibility(View.GONE);

            categoryNames = new ArrayList<>();
            categoryNames.clear();

            categoryNames.add("Trending");

            themeResponse = OfflineJsonStore.parseTabs(jsonData);
            categoryNames.addAll(themeResponse.names);

            loadingLayout.setVisibility(View.GONE);
            setupCategoryList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the category items and their icons, sets up the horizontal strip, then goes on to the
     * theme grid.
     */
    public void setupCategoryList() {

        DebugLog.logDebug("FFF", "setLayout() called");

        ArrayList<TaskState> myData = new ArrayList<>();

        ArrayList<TaskState> categoryDatas = new ArrayList<>();

        myData.add(new TaskState("Ganesha", R.drawable.god_ganesh, R.drawable.god_ganesh));
        myData.add(new TaskState("Krishna", R.drawable.god_krishna, R.drawable.god_krishna));
        myData.add(new TaskState("Shiv", R.drawable.god_shiv, R.drawable.god_shiv));
        myData.add(new TaskState("Ram", R.drawable.god_ram, R.drawable.god_ram));
        myData.add(new TaskState("Aalah", R.drawable.god_aalah, R.drawable.god_aalah));
        myData.add(new TaskState("Buddha", R.drawable.god_buddha, R.drawable.god_buddha));
        myData.add(new TaskState("Gurunanak", R.drawable.god_gurunanak, R.drawable.god_gurunanak));
        myData.add(new TaskState("Hanuman", R.drawable.god_hanuman, R.drawable.god_hanuman));
        myData.add(new TaskState("God Jesus", R.drawable.god_jesus, R.drawable.god_jesus));
        myData.add(new TaskState("Mataji", R.drawable.god_mataji, R.drawable.god_mataji));
        myData.add(new TaskState("Saibaba", R.drawable.god_saibaba, R.drawable.god_saibaba));

        // Each category name is lowercased and checked for containing a known title; the first
        // match gives the icon. "Lord Shiv Songs" contains "shiv" and gets god_shiv. A name with
        // no match keeps god_new from the else branch.
        for (int i = 0; i < categoryNames.size(); i++) {

            TaskState modelCategory = new TaskState();
            for (int q = 0; q < myData.size(); q++) {
                if (categoryNames.get(i).toLowerCase().contains(myData.get(q).getTitle().toLowerCase())) {

                    modelCategory.setImageId(myData.get(q).getImageId());
                    modelCategory.setSelectedImageId(myData.get(q).getSelectedImageId());
                    break;
                } else {
                    modelCategory.setImageId(R.drawable.god_new);
                    modelCategory.setSelectedImageId(R.drawable.god_new);
                }
            }

            modelCategory.setTitle(categoryNames.get(i));
            categoryDatas.add(modelCategory);
        }

        categoryAdapter = new CategoryAdapter(getActivity(), categoryDatas, this);

        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.category_item_spacing);
        // The decoration is added on every call of this method.
        categoryRecycler.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        categoryRecycler.setAdapter(categoryAdapter);
        loadingLayout.setVisibility(View.GONE);
        setupThemeGrid();

    }

    /**
     * Gives each category item its spacing on the left and right and twice that on the top and
     * bottom. With a spacing of 8 the offsets are 8, 8, 16 and 16, so two neighbours end up 16
     * apart.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing * 2;
            outRect.top = spacing * 2;
        }
    }

    public void setupThemeGrid() {
        // gridLayoutManager must exist before any card helper runs, because each helper calls
        // findFirstVisibleItemPosition on it.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        themeRecycler.setLayoutManager(gridLayoutManager);

        fetchData();
    }

    public void fetchData() {
        DebugLog.logDebug("CLC", "fetchData() called");

        // Page 0 always loads Trending from the cache, whatever category name was restored.
        if (currentPage == 0) {
            categoryName = "Trending";
            setNewThemePage();
        } else {
            loadCategoryData();
        }
    }

    public void loadCategoryData() {
        // requestedThemeCategories records categories already requested in this process. Each
        // category is fetched online at most once, and later visits read the offline cache.
        if (!MyApplication.requestedThemeCategories.containsKey(categoryName)) {
            if (ThemeRepository.isNetworkAvailable(context)) {
                DebugLog.logDebug("WWW", "Yes Connected Fragment");
                // The stored value is not read here; only the presence of the key matters.
                MyApplication.requestedThemeCategories.put(categoryName, "false");
                // The page goes in as a string and is parsed back in doInBackground.
                new LoadDataTask().execute(currentPage + "");
                return;
            }
            DebugLog.logDebug("WWW", "Not Connected Fragment");
        }
        loadOfflineCatData();
    }

    /**
     * Replaces the current themes with the "data" array of the cached JSON for categoryName and
     * rebuilds the grid. With no cache, the retry layout is shown.
     */
    public void loadOfflineCatData() {
        DebugLog.logDebug("WWW", "manageOfflineCatData() called");

        String jsonData = OfflineJsonStore.loadCatJson(categoryName);
        if (jsonData != null) {
            if (onlineThemes == null)
                onlineThemes = new ArrayList<>();

            onlineThemes.clear();

            onlineThemes.addAll(OfflineJsonStore.parseThemeList(jsonData, "data"));

            syncThemeList();
            loadingLayout.setVisibility(View.GONE);
            setThemeAdapter();

        } else {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Copies references, not objects, so a state change on a themeList entry also shows through
     * onlineThemes. The adapter keeps this same list, so clearing it empties the grid's data.
     */
    public void syncThemeList() {
        if (themeList == null)
            themeList = new ArrayList<>();

        themeList.clear();

        for (int i = 0; i < onlineThemes.size(); i++)
            themeList.add(onlineThemes.get(i));
    }

    /**
     * Trending is read only from the cache, under the "Trending" key. When there is no cached JSON
     * or parsing returns null, the screen is left as it was.
     */
    public void setNewThemePage() {
        DebugLog.logDebug("EEE", "setNewTheamePage() called");

        DebugLog.logDebug("EEE", "CategoryName = " + categoryName);

        String jsonData = OfflineJsonStore.loadCatJson(categoryName);
        if (jsonData != null) {
            if (onlineThemes == null)
                onlineThemes = new ArrayList<>();
            onlineThemes.clear();

            DebugLog.logDebug("EEE", "CategoryName = " + categoryName);
            DebugLog.logDebug("EEE", "WhatsNew Json = " + jsonData);

            ArrayList<Config> whatsNewThemeList = OfflineJsonStore.parseThemeList(jsonData, "Trending");
            if (whatsNewThemeList == null) {
                DebugLog.logDebug("EEE", "NTRead==null");
                return;
            } else {
                DebugLog.logDebug("EEE", "NTRead!=null");
                onlineThemes.addAll(whatsNewThemeList);

                syncThemeList();
                loadingLayout.setVisibility(View.GONE);
                setThemeAdapter();
            }
        }

    }

    public void setThemeAdapter() {
        DebugLog.logDebug("TTT", "settingThemeAdapter() called");
        // With no themes the method returns before touching the adapter, so the grid keeps
        // whatever it showed before.
        if (onlineThemes.size() == 0)
            return;

        if (onlineThemes.size() == 1)
            singleTheme = 0;

        // States are settled before the adapter is built, so the cards bind the final downloading
        // and downloaded flags.
        updateDownloadStates();

        lastThemeCount = onlineThemes.size();

        if (context != null) {
            DebugLog.logDebug("TTT", "settingThemeAdapter -->> OnlineThemeDatas Loop");

            for (int i = 0; i < onlineThemes.size(); i++) {
                DebugLog.logDebug("TTT", "OnlineThemeDatas(" + i + ")");

                DebugLog.logDebug("TTT", "AssetFileName = " + onlineThemes.get(i).getBundleName());
                DebugLog.logDebug("TTT", "isDownloading = " + onlineThemes.get(i).isDownloading());
                DebugLog.logDebug("TTT", "isAvailableOffline = " + onlineThemes.get(i).isDownloaded());
            }

            // A new adapter is created on every call, built on themeList, with this fragment as
            // its callback target.
            themeAdapter = new SongAdapter(themeList, this);

            DebugLog.logDebug("TAGUU", "Category Name:- " + categoryName);
            DebugLog.logDebug("TAGUU", "This Page:- " + currentPage);

            themeAdapter.setSelection(categoryName, currentPage);
            themeRecycler.setAdapter(themeAdapter);

            if (themeAdapter.getItemCount() == 0)
                retryLayout.setVisibility(View.VISIBLE);
            else
                retryLayout.setVisibility(View.GONE);

            // Scrolls the category strip to the current page so the selected category is in view.
            // The grid is used only if the strip is missing from the layout.
            RecyclerView scrollView = categoryRecycler;

            if (scrollView == null) {
                scrollView = themeRecycler;
            }

            scrollView.smoothScrollToPosition(currentPage);
        }

    }

    /**
     * Rebuilds each theme's state from disk and preferences. Both files must exist at their
     * expected sizes and the bundle must be in the done-list; otherwise the theme is shown as not
     * downloaded. Queued entries in themeProgress then override that result.
     */
    public void updateDownloadStates() {

        // Runs the seeding first, so a fresh install picks up files already on disk before the
        // done-list is read below.
        checkOldVersionDownloadedTheme();

        boolean isAssetFileInPrefData = false;

        String downloadDone = prefs.getString("pref_key_download_done", "");

        for (int i = 0; i < themeList.size(); i++) {
            if (!themeList.get(i).isReady()) {

                File SoundFile = new File(themeList.get(i).getSoundPath());
                File AnimFile = new File(themeList.get(i).getBundlePath());

                DebugLog.logDebug("TTT", "SoundFile = " + SoundFile.getAbsolutePath());
                DebugLog.logDebug("TTT", "AnimFile = " + AnimFile.getAbsolutePath());

                // Brackets make this a whole-name match against the "[bundle name]" list.
                isAssetFileInPrefData = downloadDone.contains("[" + themeList.get(i).getBundleName() + "]");

                DebugLog.logDebug("TTT", "[" + themeList.get(i).getBundleName() + "] IsInPref == " + isAssetFileInPrefData);

                // A theme counts as downloaded only if the sound file, the bundle file and the
                // list entry all agree. A full sound file with a partial bundle file, or with no
                // list entry, gives not downloaded.
                if (SoundFile.exists() && (SoundFile.length() == themeList.get(i).getSoundSize()) && isAssetFileInPrefData) {
                    DebugLog.logDebug("TTT", "SoundFile.exists() && IsInPref == " + isAssetFileInPrefData);
                    if (AnimFile.exists() && (AnimFile.length() == themeList.get(i).getBundleSize()) && isAssetFileInPrefData) {
                        DebugLog.logDebug("TTT", "AnimFile.exists() && IsInPref == " + isAssetFileInPrefData);
                        themeList.get(i).setDownloading(false);
                        themeList.get(i).setDownloaded(true);
                    } else {
                        DebugLog.logDebug("TTT", "AnimFile.exists() NOT");
                        themeList.get(i).setDownloading(false);
                        themeList.get(i).setDownloaded(false);
                    }
                } else {
                    DebugLog.logDebug("TTT", "SoundFile.exists() NOT");
                    themeList.get(i).setDownloading(false);
                    themeList.get(i).setDownloaded(false);
                }

                // Last match wins. A queued download therefore still shows as in progress even
                // though its files are not complete yet.
                if (SharedState.themeProgress != null && SharedState.themeProgress.size() > 0) {
                    for (int q = 0; q < SharedState.themeProgress.size(); q++) {
                        if (SharedState.themeProgress.get(q).name.equals(themeList.get(i).getBundleName())) {
                            themeList.get(i).setDownloading(SharedState.themeProgress.get(q).downloading);
                            themeList.get(i).setDownloaded(SharedState.themeProgress.get(q).downloaded);
                        }
                    }
                }

            }
        }

    }

    /**
     * Puts the first not-ready theme with this bundle name into the in-progress state and shows
     * its card's ring at 0.
     */
    public void onDownloadStarted(String AnimFileName) {

        DebugLog.logDebug("BF", "onProgress() called AnimFileName = " + AnimFileName);

        for (int i = 0; i < themeList.size(); i++) {
            if (!themeList.get(i).isReady()) {
                if (themeList.get(i).getBundleName().equals(AnimFileName)) {
                    DebugLog.logDebug("MMM", "IDX = " + i);
                    themeList.get(i).setDownloading(true);
                    themeList.get(i).setDownloaded(false);
                    showDownloadProgress(i);
                    break;
                }
            }
        }

    }

    /**
     * Clears a theme's state after a download ends without success. It keeps a complete sound
     * file, deletes a partial one, and always deletes the bundle file. Returns the row index, or
     * -1 if there is no match or no adapter.
     */
    public int resetThemeDownload(String animFileName) {
        int currentItemPosition = -1;

        if (themeAdapter != null) {

            DebugLog.logDebug("FFF", "mAdapter != null");

            DebugLog.logDebug("FFF", "mMusicDatas.size() = " + themeList.size());

            for (int i = 0; i < themeList.size(); i++) {
                if (!themeList.get(i).isReady()) {
                    DebugLog.logDebug("FFF", "mMusicDatas.get(" + i + ").AssetFileName = " + themeList.get(i).getBundleName());
                    DebugLog.logDebug("FFF", " AnimFileName = " + animFileName);
                    if (themeList.get(i).getBundleName().equals(animFileName)) {

                        themeList.get(i).setDownloading(false);
                        themeList.get(i).setDownloaded(false);

                        deleteIfIncomplete(themeList.get(i).getSoundPath(), themeList.get(i).getSoundSize());
                        deleteFile(themeList.get(i).getBundlePath());


                        DebugLog.logDebug("FFF", "Found At idx = " + i);
                        currentItemPosition = i;
                        break;
                    }
                }
            }

            // Only single-theme mode refreshes the whole adapter here, as in markThemeAvailable.
            if (singleTheme == 0) {
                themeAdapter.notifyDataSetChanged();
            }

            return currentItemPosition;
        } else {
            DebugLog.logDebug("FFF", "mAdapter == null");
            return currentItemPosition;
        }
    }

    public void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * pos must be a valid index into categoryNames. Page and category are written to preferences
     * together, and only when the page differs from the stored one, so onCreateView always
     * restores a matching pair. No data is loaded here.
     */
    public void setCurrentPage(int pos) {
        DebugLog.logDebug("TTT", "pos>>" + pos + "<<");
        currentPage = pos;
        categoryName = categoryNames.get(pos);
        if (prefs.getInt("pref_key_last_page", 0) != pos) {
            DebugLog.logDebug("TTTUUU", "p : " + currentPage + " c : " + categoryName);
            prefs.putString("pref_key_last_cat", categoryName);
            prefs.putInt("pref_key_last_page", currentPage);

        }
    }

    /**
     * Fetches one category's themes from the server. onPreExecute clears the lists on the main
     * thread, doInBackground fills them, and onPostExecute rebuilds the grid.
     */
    public class LoadDataTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            DebugLog.logDebug("LoadDataTask", "doInBackground()");

            int index = Integer.parseInt(strings[0]);

            if (themeRepository.checkConnectivity(context, false)) {

                DebugLog.logDebug("RPRP", "dataModels index = " + index);

                String status = "#INIT#";
                // The response's status is used only when it has no names. Otherwise the status
                // stays "#INIT#" and the fetch goes ahead.
                if (themeResponse.names.size() == 0) {
                    status = themeResponse.status;
                }
                if (!status.equals("#TIME_OUT#")) {
                    DebugLog.logDebug("RPRP", "OnlineThemeDatas.size() = " + onlineThemes.size());
                    // onPreExecute has just cleared the list, so this check passes unless
                    // something refilled it in between.
                    if (onlineThemes.size() == 0) {
                        // Server ids skip Trending, so page 3 uses ids.get(2).
                        onlineThemes.addAll(themeRepository.getOnlineSingleThemeCatData(context, categoryName, Integer.parseInt(themeResponse.ids.get(index - 1))));
                        syncThemeList();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            DebugLog.logDebug("LoadDataTask", "onPostExecute()");
            loadingLayout.setVisibility(View.GONE);
            setThemeAdapter();
        }

        @Override
        protected void onPreExecute() {
            DebugLog.logDebug("LoadDataTask", "onPreExecute()");
            loadingLayout.setVisibility(View.VISIBLE);
            // Runs before doInBackground. The grid's list is emptied until the new themes arrive.
            themeList.clear();
            onlineThemes.clear();
        }
    }

    /**
     * Switches an on-screen card to its finished look: the apply button, download icon, ring and
     * download overlay are hidden, and the thumbnail view is tagged "1". Rows off screen are left
     * alone.
     */
    public void showDownloadComplete(int position) {

        DebugLog.logDebug("BF", "doCompleteRefresh(" + position + ") called");

        View updateCard = themeRecycler.getChildAt(position - gridLayoutManager.findFirstVisibleItemPosition());
        DebugLog.logDebug("UUU", "B IF index = " + position);

        if (updateCard == null) {
            DebugLog.logDebug("UUU", "IN IF v == null");
            return;
        } else {
            DebugLog.logDebug("UUU", "IN IF v != null");
            if (updateCard != null) {
                DebugLog.logDebug("UUU", "VV Updatecard != null");
                Button applyNow = updateCard.findViewById(R.id.id_listiapplynow);
                applyNow.setVisibility(View.GONE);
                ImageView download = updateCard.findViewById(R.id.id_list_download);
                download.setVisibility(View.GONE);
                DonutProgressWithRoundVal viewprogress = updateCard.findViewById(R.id.donut_progress);
                viewprogress.setVisibility(View.GONE);
                RelativeLayout rlDownloadTheme = updateCard.findViewById(R.id.rlDownloadTheme);
                rlDownloadTheme.setVisibility(View.GONE);
                ImageView updateparentthumb = updateCard.findViewById(R.id.videoplayer);
                updateparentthumb.setTag("1");
            } else {
                DebugLog.logDebug("UUU", "VV Updatecard == null");
            }
        }

    }

    /**
     * Returns an on-screen card to its not-downloaded look, with the download icon visible and the
     * ring, overlay and apply button hidden. Rows off screen are left alone.
     */
    public void showDownloadReady(int position) {

        View updateCard = themeRecycler.getChildAt(position - gridLayoutManager.findFirstVisibleItemPosition());
        DebugLog.logDebug("UUU", "B IF index = " + position);

        if (updateCard == null) {
            DebugLog.logDebug("UUU", "IN IF v == null");
            return;
        } else {
            DebugLog.logDebug("UUU", "IN IF v != null");
            if (updateCard != null) {
                DebugLog.logDebug("UUU", "VV Updatecard != null");
                ImageView download = updateCard.findViewById(R.id.id_list_download);
                download.setVisibility(View.VISIBLE);
                Button applyNow = updateCard.findViewById(R.id.id_listiapplynow);
                applyNow.setVisibility(View.GONE);
                DonutProgressWithRoundVal viewprogress = updateCard.findViewById(R.id.donut_progress);
                viewprogress.setVisibility(View.GONE);
                RelativeLayout rlDownloadTheme = updateCard.findViewById(R.id.rlDownloadTheme);
                rlDownloadTheme.setVisibility(View.GONE);
            } else {
                DebugLog.logDebug("UUU", "VV Updatecard == null");
            }
        }

    }

}
