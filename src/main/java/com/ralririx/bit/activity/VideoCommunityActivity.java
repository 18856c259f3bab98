/*
 * Shows a vertical list of downloadable community videos and lets the user download, share or play
 * each one. The list is loaded by a background task when online, or from cached JSON when offline
 * on the first load. Download state is kept in two places: each MediaRecord's downloading,
 * downloaded and progress fields, and the static SharedState.clipItems and videoTasks lists, which
 * refreshFileStates merges back into the records. The public callbacks notifyProgress,
 * onDownloadFinished and onDownloadTimeout find an entry by its path name, update its flags and
 * then patch its on-screen card directly. The activity stores itself in
 * MyApplication.videoCommunityActivity so code outside it can reach these callbacks.
 */
package com.ralririx.bit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.adapter.CommunityAdapter;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.data.ThemeRepository;
import com.ralririx.bit.data.SongDownloadTask;
import com.ralririx.bit.download2.DisplayOptions;
import com.ralririx.bit.download2.DownloadTask;
import com.ralririx.bit.download2.LocalVideo;
import com.ralririx.bit.download2.MediaRecord;
import com.ralririx.bit.service.VideoDownloadService;
import com.ralririx.bit.support.AppFiles;
import com.ralririx.bit.support.AppShareHelper;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.OfflineJsonStore;
import com.ralririx.bit.support.PickerLayoutManager;
import com.ralririx.bit.support.SharedState;
import com.ralririx.bit.support.font.FontHelper;
import com.ralririx.bit.view.DonutProgressWithRoundVal;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class VideoCommunityActivity extends AppCompatActivity {

    private Toolbar toolbar;
    RecyclerView recyclerView;
    RelativeLayout loadingView;
    TextView noVideoText;
    ThemeRepository repository;

    private Button retryButton;
    private LinearLayout retryLayout;
    TextView oopsText;
    TextView noInternetText;

    /**
     * Backing list of entries, found by their getPath name. VideoLoadTask.onPreExecute replaces it
     * with a new list on every load, so a reference taken before a reload points at the old list.
     */
    public ArrayList<MediaRecord> videoItems;
    /**
     * Created only in setupAdapter, and only when the list is non-empty. The card helpers use
     * findFirstVisibleItemPosition from it to turn a list index into a RecyclerView child index.
     */
    PickerLayoutManager layoutManager;
    /**
     * Stays null until setupAdapter runs with a non-empty list. While it is null, findAndMarkItem
     * and resetItemByName return -1, so the download callbacks leave every card untouched.
     */
    CommunityAdapter adapter;

    /**
     * The index argument is only passed along; updateProgress finds the entry by the episode name
     * alone.
     */
    public void notifyProgress(int index, String episode, float progress) {
        updateProgress(index, episode, progress);
    }

    /**
     * The card is switched to its play and share state only when findAndMarkItem finds a matching
     * entry, so it does nothing before the adapter exists.
     */
    public void onDownloadFinished(int index, String episode, String type) {
        int found = findAndMarkItem(index, episode, type);
        if (found != -1) {
            completeItemRefresh(found);
        }
    }

    /**
     * Each queued clip is reset by name, which clears its flags and deletes a partial file, and
     * its visible card shows the download button again. The shared lists and clipItemIndex are
     * then emptied, which lets queueDownload accept a new request, since it refuses while
     * clipItems is non-empty.
     */
    public void onDownloadTimeout(String msg) {
        DebugLog.logDebug("AASS", "onTimeOut() called");
        for (int i = 0; i < SharedState.clipItems.size(); i++) {
            int found = resetItemByName(SharedState.clipItems.get(i).name);
            if (found != -1) {
                showDownloadButton(found);
            }
        }
        SharedState.clipItems.clear();
        SharedState.videoTasks.clear();
        SharedState.clipItemIndex = 0;
    }

    /**
     * Puts the first entry whose path equals episode into the downloading state (downloading true,
     * downloaded false) and resets its visible progress ring to 0; later entries with the same
     * name are not touched.
     */
    public void markItemDownloaded(String episode) {
        DebugLog.logDebug("BF", "onProgress() called AnimFileName = " + episode);
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).getPath().equals(episode)) {
                DebugLog.logDebug("MMM", "IDX = " + i);
                videoItems.get(i).setDownloading(true);//READY
                videoItems.get(i).setDownloaded(false);//DOWLOADED
                resetItemProgress(i);
                break;
            }
        }
    }

    /**
     * Sends the entry's local file through a FileProvider content URI with read permission
     * granted. A non-null packageName restricts the share to that app, or shows an install toast
     * naming appName and returns without sharing. A null packageName leaves the chooser open to
     * any app.
     */
    public void shareVideo(int position, String packageName, String appName) {
        File sendVideoFile = new File(videoItems.get(position).getFilePath());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_free_) + getString(R.string.app_full_name) + " at here : https://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TITLE, videoItems.get(position).getPath());
        // The authority passed is the package name, so it must match the provider authority
        // declared for this app, or getUriForFile throws IllegalArgumentException.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), sendVideoFile));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (packageName != null) {
            if (isPackageInstalled(packageName, this)) {
                shareIntent.setPackage(packageName);
            } else {
                Toast.makeText(this, "Please Install " + appName, Toast.LENGTH_LONG).show();
                return;
            }
        }
        startActivity(Intent.createChooser(shareIntent, "Share Video"));
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception is
     * the "not installed" answer.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Must run after setContentView, or every lookup returns null and the later steps fail on
     * these fields.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.rvAlubmPhotosVc);
        loadingView = (RelativeLayout) findViewById(R.id.rl_load_video_vc);
        retryLayout=findViewById(R.id.llRetry);
        retryButton=findViewById(R.id.btnRetry);
        oopsText=findViewById(R.id.tvOoops);
        noInternetText=findViewById(R.id.tvNoInternet);
        noVideoText=findViewById(R.id.tvNoVideoAvailable);
    }

    /**
     * The toolbar is installed as the action bar before adjustToolbarTitle looks for its title
     * view. videoItems and repository are created before loadVideos, which needs both.
     */
    private void initialize() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        adjustToolbarTitle();
        FontHelper.applyMediumFont(this,retryButton);
        videoItems = new ArrayList();
        repository = new ThemeRepository();
        loadVideos();
    }

    /**
     * A retry reloads only when the network is available; otherwise the loading view stays hidden
     * and the retry layout stays visible.
     */
    private void setupRetryClick(){
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ThemeRepository.isNetworkAvailable(VideoCommunityActivity.this)){
                    loadVideos();
                    loadingView.setVisibility(View.VISIBLE);
                    retryLayout.setVisibility(View.GONE);
                }else{
                    loadingView.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadBottomAd(){
         new AppFiles().loadAdaptiveBanner(this,R.id.frmlAdBottomContainer);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These run before super.onCreate and setContentView, so they are in place before the
        // layout is inflated.
        FontHelper.applyFontFactory(this);
        MyApplication.setStatusBarStyle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videocommunity);
        // Static handle through which code outside this activity can reach its public callbacks.
        MyApplication.videoCommunityActivity = this;
        loadBottomAd();
        bindViews();
        initialize();
        setupRetryClick();
    }

    /**
     * The tapped position is stored in AppShareHelper and the list scrolls to it. A true flag
     * queues a download only if the connectivity check passes and MyApplication.isRefreshing is
     * false; a false flag opens the player for that position.
     */
    public void onItemClick(MediaRecord episode, boolean isShareOrDownload, int position) {
        DebugLog.logDebug("CLICKPOS", "Video Dowmload Call : " + position);
        AppShareHelper.currentPosition = position;
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(AppShareHelper.currentPosition);
        }

        DebugLog.logDebug("VideoPlayer", "IDX : " + isShareOrDownload);
        if (isShareOrDownload) {
            if (repository.checkConnectivity(this, true)) {
                DebugLog.logDebug("CLICKPOS", "check connectivity : ");
                if (!MyApplication.isRefreshing) {
                    queueDownload(episode);
                } else {
                    Toast.makeText(this, "Please wait until,another theme download finished!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            DebugLog.logDebug("VideoPlayer", "IDX : " + position);
            playVideo(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home case has no break, so after onBackPressed it falls through and returns the
        // superclass result.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * refreshFileStates runs first, so the new adapter binds cards with flags that match the files
     * on disk and any running download. An empty list shows the retry layout instead of the list.
     * The loading view is hidden in both cases.
     */
    public void setupAdapter() {
        DebugLog.logDebug("TTT", "settingAdapter() called");
        refreshFileStates();
        DebugLog.logDebug("TTT", "settingAdapter -->> mVideoCommunityData Loop");

        if(videoItems.size()>0){
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            layoutManager = new PickerLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new CommunityAdapter(this);
            recyclerView.setAdapter(adapter);
        }else{
            retryLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        loadingView.setVisibility(View.GONE);

    }

    /**
     * For each entry, the on-disk check sets the flags first. Any SharedState.clipItems record
     * with the same name then overrides them, so a download that is still running keeps its
     * downloading state when the activity is recreated.
     */
    public void refreshFileStates() {
        for (int i = 0; i < videoItems.size(); i++) {
            File videoFileToCheck = new File(videoItems.get(i).getFilePath());
            DebugLog.logDebug("TTTA", "VideoFile = " + videoItems.get(i).getFilePath());
            DebugLog.logDebug("TTTA", "VideoFile.exists() = " + videoFileToCheck.exists());
            DebugLog.logDebug("TTTA", "VideoFile.length() = " + videoFileToCheck.length() + " size : " + videoItems.get(i).getVideoSize());
            DebugLog.logDebug("TTTA", "*** VideoFile.name() = " + videoFileToCheck.getName());
            // Replaces the path with the bare file name. Every later comparison with clip names
            // and callback names depends on this, e.g. a file path ending in "/clip3.mp4" becomes
            // "clip3.mp4".
            videoItems.get(i).setPath(videoFileToCheck.getName());
            // A file counts as downloaded only if it exists and its byte length equals
            // getVideoSize(), the expected size; a partial file of 4,000 bytes against
            // an expected 10,000 stays not downloaded.
            if (!videoFileToCheck.exists() || videoFileToCheck.length() != videoItems.get(i).getVideoSize()) {
                DebugLog.logDebug("TTTA", "VideoFile.exists() NOT");
                videoItems.get(i).setDownloading(false); //READY
                videoItems.get(i).setDownloaded(false); //DOWLOADED
            } else {
                videoItems.get(i).setDownloading(false); //READY
                videoItems.get(i).setDownloaded(true); //DOWLOADED
            }

            // The whole clip list is scanned with no break, so if two records share a name, the
            // last one sets the flags.
            if (SharedState.clipItems != null && SharedState.clipItems.size() > 0) {
                for (int j = 0; j < SharedState.clipItems.size(); j++) {
                    if (SharedState.clipItems.get(j).name.equals(videoItems.get(i).getPath())) {
                        videoItems.get(i).setDownloading(SharedState.clipItems.get(j).downloading);//READY
                        videoItems.get(i).setDownloaded(SharedState.clipItems.get(j).downloaded);//DOWLOADED
                    }
                }
            }
        }
    }

    /**
     * Matching uses AnimFileName only; index and type are not read. Returns the first matching
     * list index after setting downloaded, or -1 when there is no adapter or no match.
     */
    public int findAndMarkItem(int index, String AnimFileName, String type) {
        int found = -1;
        if (adapter != null) {
            DebugLog.logDebug("FFF", "mAdapter != null");
            DebugLog.logDebug("FFF", "mMusicDatas.size() = " + videoItems.size());
            for (int i = 0; i < videoItems.size(); i++) {
                DebugLog.logDebug("FFF", " AnimFileName = " + AnimFileName);
                if (videoItems.get(i).getPath().equals(AnimFileName)) {
                    videoItems.get(i).setDownloading(false);
                    videoItems.get(i).setDownloaded(true);
                    DebugLog.logDebug("FFF", "Found At idx = " + i);
                    found = i;
                    break;
                }
            }
        } else {
            DebugLog.logDebug("FFF", "mAdapter == null");
        }
        return found;
    }

    /**
     * Works like findAndMarkItem, but clears both flags and removes the entry's file if it is
     * incomplete. This lets a timed-out download start again from nothing.
     */
    public int resetItemByName(String name) {
        int found = -1;
        if (adapter != null) {
            DebugLog.logDebug("FFF", "mAdapter != null");
            DebugLog.logDebug("FFF", "mMusicDatas.size() = " + videoItems.size());
            for (int i = 0; i < videoItems.size(); i++) {
                DebugLog.logDebug("FFF", " AnimFileName = " + name);
                if (videoItems.get(i).getPath().equals(name)) {
                    videoItems.get(i).setDownloading(false);
                    videoItems.get(i).setDownloaded(false);
                    deleteIfIncomplete(videoItems.get(i).getFilePath(), videoItems.get(i).getVideoSize());
                    DebugLog.logDebug("FFF", "Found At idx = " + i);
                    found = i;
                    break;
                }
            }
        } else {
            DebugLog.logDebug("FFF", "mAdapter == null");
        }
        return found;
    }

    /**
     * Callers pass the expected video size as duration. A file of 4,000 bytes against 10,000 is
     * deleted; a file of exactly 10,000 bytes is kept. A missing file is skipped by the exists
     * check.
     */
    public void deleteIfIncomplete(String path, long duration) {
        File file = new File(path);
        boolean b = file.length() == duration;
        if (file.exists() && !b) {
            file.delete();
        }
    }

    public void updateProgress(int index, String AnimFileName, float prg) {
        DebugLog.logDebug("MMM", "updateProgress()");
        DebugLog.logDebug("MMM", "AnimFileName = " + AnimFileName);
        DebugLog.logDebug("MMM", "prg = " + prg);
        DebugLog.logDebug("MMM", "size() = " + videoItems.size());
        for (int i = 0; i < videoItems.size(); i++) {
            DebugLog.logDebug("MMM", "LOOP:NM = " + videoItems.get(i).getPath());
            DebugLog.logDebug("MMM", "VideoSDCardFileName:NM = " + AnimFileName);
            if (videoItems.get(i).getPath().equals(AnimFileName)) {
                DebugLog.logDebug("MMM", "IDX = " + i);
                // Progress is stored as an int in the progress field so a rebound card can show it;
                // fractional parts are dropped, e.g. 42.7 becomes 42.
                videoItems.get(i).setProgress((int) prg);
                showItemProgress(i, prg);
                break;
            }
        }
    }

    /**
     * The child index is the list index minus the first visible position, e.g. index 7 with
     * position 5 first visible gives child 2. For a row off screen, getChildAt gives null and only
     * the stored progress value changes.
     */
    private void showItemProgress(int index, float prg) {
        DebugLog.logDebug("UUU", "B IF index = " + index + " progress = " + prg);
        View v = recyclerView.getChildAt(index - layoutManager.findFirstVisibleItemPosition());
        DebugLog.logDebug("UUU", "B IF index = " + index + " progress = " + prg);
        if (v == null) {
            DebugLog.logDebug("UUU", "IN IF v == null");
        } else {
            DebugLog.logDebug("UUU", "IN IF v != null");
            DonutProgressWithRoundVal mDonprg = (DonutProgressWithRoundVal) v.findViewById(R.id.donut_progress_vc);
            mDonprg.setVisibility(View.VISIBLE);
            mDonprg.setProgress((int) prg);
            ImageView playPauseController = (ImageView) v.findViewById(R.id.id_list_download_vc);
            playPauseController.setVisibility(View.GONE);
        }
    }
    
    /**
     * Queries MediaStore for videos whose DATA path contains Directory, newest DATE_TAKEN first,
     * and keeps only those whose file still exists. It returns the position of fileNameToPlay in
     * that filtered order, or -1 when it is absent.
     */
    public int findVideoIndex(String Directory, String fileNameToPlay) {
        ArrayList<LocalVideo> arrFolderVideo = new ArrayList<>();
        arrFolderVideo.clear();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.VideoColumns.DISPLAY_NAME};
        Uri images = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cur = getContentResolver().query(images, projection, MediaStore.Video.Media.DATA + " like ?",
                new String[]{"%" + Directory + "%"}, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
        DebugLog.logDebug("VideoPlayer", "AA Cursor Size Player : " + cur.getCount());
        try {
            // On an empty cursor moveToFirst fails and reading a column throws; the catch then
            // leaves the list empty and the method returns -1. The cursor is closed either way.
            cur.moveToFirst();
            do {
                String filePath = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DATA));
                long id = cur.getLong(cur.getColumnIndex(MediaStore.Video.Media._ID));
                String name = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME));

                File f = new File(filePath);
                if (f.exists()) {
                    arrFolderVideo.add(new LocalVideo(filePath, id, name));
                }
            }
            while (cur.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cur.close();
        }

        int idx = -1;
        for (int i = 0; i < arrFolderVideo.size(); i++) {
            DebugLog.logDebug("VIndex", "###########");
            DebugLog.logDebug("VIndex", "i : " + i);
            DebugLog.logDebug("VIndex", "FileToPlay : " + fileNameToPlay);
            DebugLog.logDebug("VIndex", "arrFolderVideo: " + arrFolderVideo.get(i).getPath());

            // Matching is an exact string comparison of full paths, so the entry's getFilePath
            // must have the same form as the DATA column for the index to be found.
            if (arrFolderVideo.get(i).getPath().equals(fileNameToPlay)) {
                idx = i;
                DebugLog.logDebug("VIndex", "Index Found : " + i);
                break;
            }
        }


        return idx;
    }
    
    /**
     * The MediaStore position of the tapped entry's file, possibly -1, goes into the "video_info"
     * bundle as "video_index", along with the community flag. This activity then finishes, so
     * going back does not return to it.
     */
    public void playVideo(int position) {
        AppFiles fileManager=new AppFiles();

        int idx = findVideoIndex(new File(fileManager.getVideoCommunityDir()).getAbsolutePath(), videoItems.get(position).getFilePath());
        DebugLog.logDebug("VideoPlayer", "IDX : " + idx);
        Intent i = new Intent(this, MyCreationPlayer.class);
        Bundle b = new Bundle();
        b.putBoolean("is_from_preview", false);
        i.putExtra("is_from_video_community", true);
        b.putInt("video_index", idx);
        i.putExtra("video_info", b);
        startActivity(i);
        finish();
    }

    /**
     * Uses the same child-index mapping as showItemProgress. It shows the play and share controls
     * and hides the download, apply and progress views; a row off screen is skipped.
     */
    public void completeItemRefresh(int index) {
        DebugLog.logDebug("BF", "doCompleteRefresh(" + index + ") called");
        View v = recyclerView.getChildAt(index - layoutManager.findFirstVisibleItemPosition());
        DebugLog.logDebug("UUU", "B IF index = " + index);
        if (v == null) {
            DebugLog.logDebug("UUU", "IN IF v == null");
        } else {
            DebugLog.logDebug("UUU", "IN IF v != null");
            if (v != null) {
                DebugLog.logDebug("UUU", "VV Updatecard != null");
                v.findViewById(R.id.ivPlay_vc).setVisibility(View.VISIBLE);
                v.findViewById(R.id.id_list_download_share_vc).setVisibility(View.VISIBLE);
                v.findViewById(R.id.id_listiapplynow_vc).setVisibility(View.GONE);
                v.findViewById(R.id.id_list_download_vc).setVisibility(View.GONE);
                v.findViewById(R.id.donut_progress_vc).setVisibility(View.GONE);

            } else {
                DebugLog.logDebug("UUU", "VV Updatecard == null");
            }
        }
    }

    /**
     * The reverse of completeItemRefresh: only the download control stays visible, used after a
     * timeout resets the entry.
     */
    public void showDownloadButton(int index) {
        View v = recyclerView.getChildAt(index - layoutManager.findFirstVisibleItemPosition());
        DebugLog.logDebug("UUU", "B IF index = " + index);
        if (v == null) {
            DebugLog.logDebug("UUU", "IN IF v == null");
        } else {
            DebugLog.logDebug("UUU", "IN IF v != null");
            if (v != null) {
                DebugLog.logDebug("UUU", "VV Updatecard != null");
                v.findViewById(R.id.id_list_download_vc).setVisibility(View.VISIBLE);
                v.findViewById(R.id.ivPlay_vc).setVisibility(View.GONE);
                v.findViewById(R.id.id_list_download_share_vc).setVisibility(View.GONE);
                v.findViewById(R.id.id_listiapplynow_vc).setVisibility(View.GONE);
                v.findViewById(R.id.donut_progress_vc).setVisibility(View.GONE);
            } else {
                DebugLog.logDebug("UUU", "VV Updatecard == null");
            }
        }
    }

    /**
     * Shows the ring at zero and hides the download icon on the visible card; a row off screen is
     * skipped.
     */
    private void resetItemProgress(int index) {
        View v = recyclerView.getChildAt(index - layoutManager.findFirstVisibleItemPosition());
        DebugLog.logDebug("UUU", "B IF index = " + index);
        if (v == null) {
            DebugLog.logDebug("UUU", "IN IF v == null");
        } else {
            DebugLog.logDebug("UUU", "IN IF v != null");
            DonutProgressWithRoundVal mDonprg = (DonutProgressWithRoundVal) v.findViewById(R.id.donut_progress_vc);
            mDonprg.setVisibility(View.VISIBLE);
            mDonprg.setProgress(0);
            ImageView playPauseController = (ImageView) v.findViewById(R.id.id_list_download_vc);
            playPauseController.setVisibility(View.GONE);
        }
    }

    /**
     * Only one download can be pending at a time: any record in SharedState.clipItems makes this
     * show a toast and return. Otherwise the entry is flagged as downloading and the adapter
     * refreshed. A SongDownloadTask with queueIndex -1 is added to videoTasks and a zero-progress
     * DisplayOptions record is added to clipItems. VideoDownloadService is started last, after
     * both lists hold the new work.
     */
    private void queueDownload(MediaRecord episode) {
        if (SharedState.clipItems.size() > 0) {
            Toast.makeText(this, "Please Wait.", Toast.LENGTH_SHORT).show();
            return;
        }

        String VideoFileName = episode.getPath();
        DebugLog.logDebug("TTT", "VideoFileNameFind = " + VideoFileName);

        boolean AlreadyInQue = false;
        DebugLog.logDebug("TTT", "mPrgModelVideo Loop");
        for (int i = 0; i < SharedState.clipItems.size(); i++) {
            DebugLog.logDebug("TTT", "mPrgModelVideo(" + i + ")" + SharedState.clipItems.get(i).name);
            if (SharedState.clipItems.get(i).name.equals(VideoFileName)) {
                AlreadyInQue = true;
                break;
            }
        }
        DebugLog.logDebug("TTT", "AlreadyInQue = " + AlreadyInQue);
        if (!AlreadyInQue) {
            episode.setDownloading(true); //READY
            episode.setDownloaded(false); //DOWLOADED
            adapter.notifyDataSetChanged();
            SongDownloadTask queuedTask = new SongDownloadTask(this);
            queuedTask.queueIndex = -1;
            queuedTask.setSong(createDownloadTask(this, episode), episode.getPath());
            SharedState.videoTasks.add(queuedTask);
            DebugLog.logDebug("TTT", "START SIZ = " + SharedState.videoTasks.size());

            // This record is what refreshFileStates reads to restore the flags after recreation,
            // and what onDownloadTimeout walks to reset cards.
            DisplayOptions progressEntry = new DisplayOptions();
            progressEntry.name = episode.getPath();
            progressEntry.downloading = true;//READY
            progressEntry.downloaded = false;//DOWLOADED
            progressEntry.progress = 0;
            SharedState.clipItems.add(progressEntry);
            DebugLog.logDebug("TTT", "local_Prg_model.Progress = " + progressEntry.progress);
            startService(new Intent(this, VideoDownloadService.class));
        }
    }


    /**
     * Copies the target file, source URL, file name and expected size from the entry into a new
     * DownloadTask. A MalformedURLException from the video URL makes it return null instead.
     */
    public DownloadTask createDownloadTask(Context context, MediaRecord episode) {
        DownloadTask info = null;
        try {
            info = new DownloadTask();
            info.setContext(context);
            info.setFile(new File(episode.getFilePath()));
            URL url = new URL(episode.getVideoUrl());
            info.setSource(url);
            info.setFileName(episode.getPath());
            info.setExpectedSize(episode.getVideoSize());
            return info;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Creates a new Typeface from the asset on every call.
     */
    public void setRobotoFont(Context context, TextView textView) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf"));
    }
    
    /**
     * Finds the toolbar child TextView whose text equals the toolbar title and sets it to 18 and
     * the Roboto medium font. If no child matches, nothing changes.
     */
    public void adjustToolbarTitle() {
        View child;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                if (tv.getText().equals(toolbar.getTitle())) {
                    tv.setTextSize(18);
                    setRobotoFont(this, tv);
                    break;
                }
            }
        }
    }

    public void loadVideos(){
        // Until the list is saved in this process, no network falls back to cached JSON; otherwise
        // only the retry layout is shown.
        if(MyApplication.isFirstVideoListLoad){
            if(repository.checkConnectivity(this,false)){
                DebugLog.logDebug("WWW","Yes Connected Fragment");
                new VideoLoadTask().execute();
            }else{
                loadingView.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                DebugLog.logDebug("WWW","Not Connected Fragment");
                loadOfflineCache();
            }
        }else{
            if(repository.checkConnectivity(this,false)){
                retryLayout.setVisibility(View.GONE);
                new VideoLoadTask().execute();
            }else{
                loadingView.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        }

    }

     /**
      * A null cached string only hides the loading view. Otherwise the list is refilled from the
      * JSON's "data" array: a non-empty result builds the adapter through setupAdapter, and an
      * empty one shows the retry layout.
      */
     public void loadOfflineCache(){
        DebugLog.logDebug("WWW","manageOfflineCatData() called");
        String json=OfflineJsonStore.loadVideoJson();
        if(json!=null){
            if(videoItems==null){
                videoItems=new ArrayList();
            }
            videoItems.clear();
            videoItems.addAll(OfflineJsonStore.parseVideos(json,"data"));
            if(videoItems.size()>0){
                retryLayout.setVisibility(View.GONE);
                setupAdapter();
            }else{
                retryLayout.setVisibility(View.VISIBLE);
            }
        }else{
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the episode list off the main thread and builds the adapter back on the main thread.
     * hasData is written in doInBackground and read in onPostExecute, which AsyncTask runs after
     * the background work has completed.
     */
    public class VideoLoadTask extends AsyncTask<Void, Void, Void> {

        boolean hasData = false;

        public VideoLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            DebugLog.logDebug("LoadDataTask", "onPreExecute()");
            recyclerView.setVisibility(View.VISIBLE);
            // A fresh list on each run, so entries from an earlier load or from the offline cache
            // are dropped before fetching.
            videoItems = new ArrayList();
            videoItems.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DebugLog.logDebug("LoadDataTask", "doInBackground()");
            // Connectivity is checked again on the worker thread; if it was lost, hasData stays
            // false and the user sees the no-video message.
            if (repository.checkConnectivity(VideoCommunityActivity.this, false)) {
                ArrayList<MediaRecord> episodes = repository.fetchEpisodeList();
                if (episodes != null && episodes.size() > 0) {
                    // The list is filled on the worker thread, before onPostExecute builds the
                    // adapter over it.
                    videoItems.clear();
                    videoItems.addAll(episodes);
                    hasData = true;
                } else {
                    hasData = false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            DebugLog.logDebug("LoadDataTask", "onPostExecute()");
            // A failed or empty fetch shows the no-video text, not the retry layout used for
            // missing connectivity.
            if (hasData) {
                setupAdapter();
            } else {
                loadingView.setVisibility(View.GONE);
                noVideoText.setVisibility(View.VISIBLE);
            }
        }
    }

}
