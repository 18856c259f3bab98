/*
 * Shows the tracks of one music category in a RecyclerView and updates single rows while downloads
 * make progress and finish. Category 0 lists .mp3 files from the local music directory; any other
 * category n uses entry n-1 of OnlineMusicLoader's category lists, showing cached tracks first and
 * then appending server items. LoadDataTask fills musicList in the background and the adapter is
 * rebuilt from it on the main thread; the download callbacks find rows by matching downloadUrl and
 * reach the row view through the layout manager's first visible position.
 */
package com.ralririx.bit.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.adapter.OnlineMusicAdapter;
import com.ralririx.bit.activity.OnlineMusicActivity;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.audio.MusicLoader;
import com.ralririx.bit.audio.OnlineMusicLoader;
import com.ralririx.bit.audio.TrackInfo;
import com.ralririx.bit.audio.UrlPreferences;
import com.ralririx.bit.data.ThemeRepository;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.view.DonutProgressWithRoundVal;

import java.io.File;
import java.util.ArrayList;

public class OnlineMusicFragment extends Fragment {

    public static int currentPage = -1;
    UrlPreferences audioCatalog;
    RecyclerView recyclerView;
    OnlineMusicAdapter adapter;
    LinearLayoutManager layoutManager;
    RelativeLayout loadingLayout;
    public OnlineMusicActivity activity;
    public Context context;
    public int category = -1;
    String[] categories = {"Problem"};
    /**
     * Shared by the adapter and LoadDataTask; doInBackground may replace it with a new list, so
     * setupRecyclerView hands the adapter whatever reference the field holds at that moment.
     */
    private ArrayList<TrackInfo> musicList = new ArrayList<>();
    private String categoryName;
    /**
     * Number of tracks expected for the category; -1 when no category list is loaded, which blocks
     * the server fetch.
     */
    int totalCount = 0;

    OnlineMusicLoader musicLoader = new OnlineMusicLoader();
    MusicLoader storage = new MusicLoader();
    ThemeRepository networkHelper = new ThemeRepository();

    public OnlineMusicFragment() {
        totalCount = 0;
    }

    public OnlineMusicFragment(String name, int category) {
        this();
        this.categoryName = name;
        this.category = category;
        // Kept in the arguments too, which a fragment that the system recreates gets back.
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("category", category);
        setArguments(args);
    }

    private void updateItemProgress(int idx, float progress) {
        // Row views are children of the visible window, so the list position is offset by the
        // first visible position: position 7 with position 5 first on screen is child 2. An
        // off-screen position gives an out-of-range index, and getChildAt returns null.
        View v = recyclerView.getChildAt(idx - layoutManager.findFirstVisibleItemPosition());
        DebugLog.logDebug("UUU", "B IF index = " + idx + " progress = " + progress);
        if (v == null) {
            DebugLog.logDebug("UUU", "IN IF v == null");
            return;
        }
        DebugLog.logDebug("UUU", "IN IF v != null");
        ImageView ivDownload = (ImageView) v.findViewById(R.id.iv_dowload);
        ivDownload.setVisibility(View.GONE);

        DonutProgressWithRoundVal progressWithRoundVal = (DonutProgressWithRoundVal) v.findViewById(R.id.donut_progress);
        progressWithRoundVal.setVisibility(View.VISIBLE);
        // Progress is truncated to an int, so 42.9 shows as 42.
        progressWithRoundVal.setProgress((int) progress);
    }

    /**
     * Matches on downloadUrl against url and returns the list position found, or -1 when nothing
     * matches or the adapter is not built yet. Only the first match is updated.
     */
    public int markDownloaded(int idx, String url, String localPath) {
        // Only the model's flags change here; the row view is not touched, and showDownloadedState
        // handles a row's visible state given its index.
        int onlineDownloadIndex = -1;
        if (adapter != null) {
            DebugLog.logDebug("FFF", "mAdapter != null");
            DebugLog.logDebug("FFF", "mMusicDatas.size() = " + musicList.size());

            for (int i = 0; i < musicList.size(); i++) {
                DebugLog.logDebug("FFF", "mMusicDatas.get(" + i + ").SongDownloadUri = " + musicList.get(i).downloadUrl);
                DebugLog.logDebug("FFF", "\t\t\t\t\t\t\t\t\t uri = " + url);
                // Throws if an item's downloadUrl is null.
                if (musicList.get(i).downloadUrl.equals(url)) {
                    musicList.get(i).isDownloading = false;
                    musicList.get(i).isDownloaded = true;
                    musicList.get(i).localPath = localPath;
                    DebugLog.logDebug("FFF", "Found At idx = " + i);
                    onlineDownloadIndex = i;
                    break;
                }
            }
        } else {
            DebugLog.logDebug("FFF", "mAdapter == null");
        }
        return onlineDownloadIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is not an OnlineMusicActivity; activity
        // builds the UrlPreferences and is used later by LoadDataTask.
        activity = (OnlineMusicActivity) getActivity();
        audioCatalog = new UrlPreferences(activity);
        // Values from the arguments replace those the constructor set, so both construction paths
        // end with the same name and category.
        if (getArguments() != null) {
            categoryName = getArguments().getString("name");
            category = getArguments().getInt("category");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the adapter and its layout manager; cleared on detach.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_blank, container, false);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_load_sound_blank);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_recycler_view);
        recyclerView.setHasFixedSize(true);

        // An empty list starts a load; otherwise, as when the view is recreated for a fragment
        // that kept its list, the adapter is rebuilt from the existing data without reloading.
        if (musicList != null && musicList.size() == 0) {
            LoadDataTask task = new LoadDataTask();
            // The category is passed as a string and parsed back in doInBackground.
            task.execute(new String[]{"" + category});
        } else {
            setupRecyclerView();
            loadingLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    public void showDownloadedState(int idx) {
        DebugLog.logDebug("BF", "doCompleteRefresh(" + idx + ") called");
        // Uses the same child-index offset as updateItemProgress; an off-screen row gives null and
        // nothing changes.
        View v = recyclerView.getChildAt(idx - layoutManager.findFirstVisibleItemPosition());
        DebugLog.logDebug("UUU", "B IF index = " + idx);
        if (v == null) {
            DebugLog.logDebug("UUU", "IN IF v == null");
            return;
        }
        DebugLog.logDebug("UUU", "IN IF v != null");
        LinearLayout llDownload = (LinearLayout) v.findViewById(R.id.ll_download);
        llDownload.setVisibility(View.GONE);

        CheckBox tvSelect = (CheckBox) v.findViewById(R.id.cb_music);
        tvSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Creates a new adapter and layout manager on every call, so the progress methods count
     * positions against the latest layout manager; context must be set, which means the fragment
     * must be attached.
     */
    public void setupRecyclerView() {
        adapter = new OnlineMusicAdapter(musicList, context);
        adapter.setCategory(categoryName, category);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Finds the first item whose downloadUrl equals url and updates that row only.
     */
    public void onDownloadProgress(int idx, String url, float progress) {
        DebugLog.logDebug("BF", "onProgress() called cat_idx = " + idx + " VisiablePage = " + currentPage);

        DebugLog.logDebug("MMM", "updateProgress()");
        DebugLog.logDebug("MMM", "uri = " + url);
        DebugLog.logDebug("MMM", "prg = " + progress);
        // The idx from the caller is only logged; the row is found by url, and a url that is not
        // in the list changes nothing.
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).downloadUrl.equals(url)) {
                DebugLog.logDebug("MMM", "IDX = " + i);
                updateItemProgress(i, progress);
                break;
            }
        }
    }

    /**
     * Runs the category load: onPreExecute clears the list and shows the loading layout,
     * doInBackground fills musicList and serverItems, and onPostExecute appends serverItems and
     * rebuilds the adapter. loadStatus and firstUri start empty and are set only when cached
     * tracks are found.
     */
    public class LoadDataTask extends AsyncTask<String, Void, Void> {

        private String loadStatus = "";
        private String firstUri = "";
        private ArrayList<TrackInfo> serverItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            DebugLog.logDebug("LoadDataTask", "onPreExecute()");
            loadingLayout.setVisibility(View.VISIBLE);
            musicList.clear();
        }

        @Override
        protected Void doInBackground(String... params) {
            DebugLog.logDebug("LoadDataTask", "doInBackground()");
            // Category 0 reads the device folder directly; every other value n maps to index n-1
            // in categoryNames and categoryIds, so category 3 uses categoryNames.get(2).
            int idx = Integer.parseInt(params[0]);
            if (idx == 0) {
                // category 0 lists the local mp3 files
                File cacheDir = MusicLoader.getFilesDirectory(activity);
                // listFiles returns null when the directory is missing or unreadable, and the
                // check treats that like an empty folder.
                File[] files = new File(cacheDir.getAbsolutePath()).listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        // The match is case-sensitive, so a name ending in .MP3 is skipped.
                        if (files[i].getName().endsWith(".mp3")) {
                            TrackInfo data = new TrackInfo();
                            data.fileName = files[i].getName();
                            data.localPath = files[i].getAbsolutePath();
                            musicList.add(data);
                        }
                    }
                }
            } else {
                if (OnlineMusicLoader.categoryIds.size() > 0) {
                    DebugLog.logDebug("QWW", "Utils.AudioCat. " + (idx - 1) + " = " + OnlineMusicLoader.categoryNames.get(idx - 1));
                    // A category already in MyApplication.cachedSongCategories counts its cached
                    // sounds; otherwise the count comes from the server when connected, or from
                    // the cache when offline.
                    if (!MyApplication.cachedSongCategories.containsKey(OnlineMusicLoader.categoryNames.get(idx - 1))) {
                        if (networkHelper.checkConnectivity(activity, false)) {
                            DebugLog.logDebug("RPRP", "dataModels index = " + idx);
                            String loadCatResult = "";
                            if (OnlineMusicLoader.categoryIds.size() == 0) {
                                // if there are no categories yet, load them from the server
                                loadCatResult = musicLoader.loadCategories();
                            }
                            // A #TIME_OUT# result leaves totalCount unchanged, and the id lookup
                            // is skipped when categoryIds has no entry at n-1.
                            if (!loadCatResult.equals("#TIME_OUT#")) {
                                if (OnlineMusicLoader.categoryIds.size() > (idx - 1)) {
                                    totalCount = musicLoader.countSoundsOnServer(Integer.parseInt(OnlineMusicLoader.categoryIds.get(idx - 1)));
                                }
                            }
                        } else {
                            DebugLog.logDebug("QWW", "No Net..NotIn Local... Utils.AudioCat. (" + (idx - 1) + ") = " + OnlineMusicLoader.categoryNames.get(idx - 1));
                            DebugLog.logDebug("QWW", "No Net..NotIn Local... Utils.AudioCat.size = " + OnlineMusicLoader.categoryNames.size());
                            totalCount = musicLoader.countCachedSounds(OnlineMusicLoader.categoryNames.get(idx - 1));
                        }
                    } else {
                        DebugLog.logDebug("QWW", "Key Is Avail.. Utils.mCatList.size = " + OnlineMusicLoader.categoryNames.size());
                        totalCount = musicLoader.countCachedSounds(OnlineMusicLoader.categoryNames.get(idx - 1));
                    }
                } else {
                    DebugLog.logDebug("QWW", "No Json Found.. ");
                    // With no category data loaded, -1 still lets the offline query below run for
                    // the empty list but stops the server fetch, which needs a positive count.
                    totalCount = -1;
                }
                DebugLog.logDebug("RPRP", "mMusicDatas.size() = " + musicList.size());
                DebugLog.logDebug("RPRP", "TotalAudiosize = " + totalCount);

                // Runs the offline query when nothing is loaded or fewer tracks are held than
                // expected, for example 0 held with 12 expected, or 0 held with -1 expected.
                if (musicList.size() == 0 || musicList.size() < totalCount) {
                    DebugLog.logDebug("DSDS", "doInBackground() called");
                    // Load path by category name from offline data
                    musicList = musicLoader.queryMediaFiles(categoryName, true, activity, false);
                    if (musicList.size() > 0) {
                        firstUri = musicList.get(0).getLocalPath();
                        loadStatus = "avail_offline";
                        for (int i = 0; i < musicList.size(); i++) {
                            DebugLog.logDebug("DSDS", "PAth(" + i + ") = " + musicList.get(i).localPath);
                        }
                    }
                }

                // Shows cached tracks as soon as they exist, before the slower server fetch;
                // onPostExecute builds the adapter again afterwards.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadStatus.equals("avail_offline")) {
                            setupRecyclerView();
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                });

                // Fetches from the server only with a positive count and still missing items;
                // onPostExecute appends them to the offline list on the main thread, where the
                // adapter shown above reads it.
                if (totalCount > 0 && (musicList.size() == 0 || musicList.size() < totalCount)) {
                    // Ids are stored as strings and parsed here; a category's id sits at the same
                    // n-1 index as its name.
                    serverItems = musicLoader.getSoundItems(activity, categoryName,
                            Integer.parseInt(OnlineMusicLoader.categoryIds.get(idx - 1)));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            DebugLog.logDebug("LoadDataTask", "onPostExecute()");
            // For category 0 serverItems stays empty, so this only hides the loading layout and
            // shows the local files.
            loadingLayout.setVisibility(View.GONE);
            musicList.addAll(serverItems);
            setupRecyclerView();
        }
    }
}
