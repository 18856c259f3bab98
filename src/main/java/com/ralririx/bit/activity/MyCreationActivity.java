/*
 * Lists the rendered videos that the MediaStore reports under FileUtils.outputDir, and lets the
 * user play, share or delete them. onCreate calls setupToolbar, which calls loadVideos, before
 * setupRecycler; setupRecycler shows either the list or the empty view and builds an adapter from
 * the activity alone. playVideo stores selectedIndex and opens MyCreationPlayer with that index,
 * either after the interstitial closes or at once. onCreateDialog copies the selected video's path
 * into videoPath before building a share sheet whose clicks use that path. deleteVideo removes an
 * entry and runs CleanupTask, which drops entries flagged finished and refreshes the list and
 * adapter.
 */
package com.ralririx.bit.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.adapter.MyCreationAdapter;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.download2.FileEntry;
import com.ralririx.bit.support.AppFiles;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.FileUtils;
import com.ralririx.bit.support.PickerLayoutManager;
import com.ralririx.bit.support.font.FontHelper;
import com.cocosw.bottomsheet.BottomSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyCreationActivity extends AppCompatActivity {

    Button createNowButton;
    private Toolbar toolbar;
    public static boolean isCreated = false;
    /**
     * Filled by loadVideos, newest first; entries flagged finished are removed by
     * removeDeletedVideos and skipped by findVideoIndex.
     */
    public ArrayList<FileEntry> videos;
    RecyclerView videoList;
    MyCreationAdapter videoAdapter;
    LinearLayout emptyView;
    BottomSheet shareDialog;
    PickerLayoutManager layoutManager;
    private InterstitialAd interstitialAd;
    /**
     * Set by playVideo and read by openPlayer and onCreateDialog, so it must index into videos
     * when those run.
     */
    private int selectedIndex;


    /**
     * Adds Facebook and the apps that can receive the video to the share dialog builder,
     * leaving out messaging apps.
     */
    private BottomSheet.Builder buildShareDialog(BottomSheet.Builder builder, String title) {
        PackageManager manager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // Reads videoPath, so onCreateDialog must have set it before this runs.
        Uri uri = FileProvider.getUriForFile(this,getPackageName() + ".provider",new File(videoPath));
        // Grants read access to the content URI for the app that receives it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // Sheet id 0 is reserved for this fixed first entry; the click listener handles which == 0
        // separately.
        builder.sheet(0, getResources().getDrawable(R.drawable.icon_main_facebook), "Facebook");
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(intent, 0);
        String defaultSmsPackage = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            DebugLog.logDebug("SMS","name = " + (resolveInfos.get(i)).activityInfo.packageName);
            // Drops messaging apps by package-name substring. Removing an entry and stepping i
            // back keeps the loop from skipping the next item. A missing (null or empty) default
            // SMS package removes nothing by itself.
            if ((resolveInfos.get(i)).activityInfo.packageName.contains("mms") || (resolveInfos.get(i)).activityInfo.packageName.contains("message") || (resolveInfos.get(i)).activityInfo.packageName.contains("messaging") || (!TextUtils.isEmpty(defaultSmsPackage) && (resolveInfos.get(i)).activityInfo.packageName.contains(defaultSmsPackage)) || (resolveInfos.get(i)).activityInfo.packageName.contains("com.lenovo.ideafriend")) {
                resolveInfos.remove(i);
                i--;
                continue;
            }
            if (!(resolveInfos.get(i)).activityInfo.packageName.contains("facebook")) {
                // Sheet ids are i + 1 for positions in the filtered list. Entries whose package
                // contains "facebook" get no sheet but stay in the list, so the ids still line up.
                // Example: list [a, facebookApp, b] gives sheets 1 for a and 3 for b, and which =
                // 3 maps to list.get(2) = b.
                builder.sheet(i + 1, resolveInfos.get(i).loadIcon(manager), resolveInfos.get(i).loadLabel(manager));
            }
        }
        // Final copies let the anonymous listener read the filtered list and the base intent.
        final List<ResolveInfo> list = resolveInfos;
        final Intent intent2 = intent;
        builder.listener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    MyCreationActivity.this.shareToApp("com.facebook.katana","Facebook");
                    return;
                }
                ActivityInfo activity = list.get(which - 1).activityInfo;
                ComponentName name =new ComponentName(activity.applicationInfo.packageName, activity.name);
                // Each click clones the base intent, so the component set here never stays on
                // intent2.
                Intent shareIntent = (Intent) intent2.clone();
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);
                MyCreationActivity.this.startActivity(shareIntent);
            }
        });
        return builder;
    }


    /**
     * Returns true if the app with packageName is installed,
     * otherwise false.
     */
    private boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is the only way to reach false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Show Bottom Banner Ads
     */
    private void setupBottomAd()
    {
        AppFiles appFiles = new AppFiles();
        appFiles.loadAdaptiveBanner(this,R.id.frmlAdBottomContainer) ;
    }



    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        createNowButton = (Button) findViewById(R.id.iv_create_now);
        emptyView = (LinearLayout) findViewById(R.id.rl_novideo);
        // All four views must exist in activity_mycreations, since later setup uses each of them.
        videoList = (RecyclerView) findViewById(R.id.rvAlubmPhotos);
    }


    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // The support action bar is the one set just above and cannot be read before
        // setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        styleToolbarTitle();
        FontHelper.applyMediumFont(this,createNowButton);
        // The list is loaded here, so it is ready before onCreate calls setupRecycler.
        loadVideos();
    }

    private void setupListeners() {
        this.createNowButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(View v) {
                MyCreationActivity.this.openMainActivity();
            }
        });
        findViewById(R.id.btn_more_app).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MyCreationActivity.this, MoreAppActivity.class);
                MyCreationActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Go To Main Activity
     */
    private void openMainActivity()
    {
        Intent intent = new Intent(this,MainActivity.class) ;
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it are removed; this activity also finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
        startActivity(intent);
        finish();
    }

    private void loadVideos() {
        String[] proj = new String[]{"_data", "_id", "bucket_display_name", "duration", "title", "datetaken", "_display_name"};
        this.videos = new ArrayList();
        // Matches every video whose stored path contains the output directory, newest first; for a
        // directory "/x/out" the selection reads "_data like '%/x/out%'".
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, "_data like '%" + FileUtils.outputDir.getAbsolutePath() + "%'", null, "datetaken DESC");
        DebugLog.logDebug("VideoPlayer","Cursor Size Creation : " + cursor.getCount());
        if (cursor.moveToFirst()) {
            int colDuration = cursor.getColumnIndex("duration");
            int colData = cursor.getColumnIndex("_data");
            int colTitle = cursor.getColumnIndex("title");
            int dateTaken = cursor.getColumnIndex("datetaken");
            do {
                FileEntry entry = new FileEntry();
                // The size field receives the duration column, not a byte count.
                entry.size = cursor.getLong(colDuration);
                entry.url = cursor.getString(colData);
                entry.title = cursor.getString(colTitle);
                entry.modified = cursor.getLong(dateTaken);
                // Keeps only files that still exist on disk, leaving out titles that start with
                // "game_capturing" and paths that contain "VideoCommunityDir".
                if (new File(entry.url).exists() && !entry.title.startsWith("game_capturing") && !entry.url.contains("VideoCommunityDir")) {
                    this.videos.add(entry);
                }
            } while (cursor.moveToNext());
        }
        // Closed after the loop whether or not any rows were read.
        cursor.close();
    }

    private void setupRecycler() {

        //Show the empty view when there are no videos
        if (this.videos.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
            this.videoList.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.videoList.setVisibility(View.GONE);
        }

        //Display Video List
        this.videoAdapter = new MyCreationAdapter(this);
        // A vertical layout that is not reversed.
        this.layoutManager = new PickerLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter is set after the layout manager.
        this.videoList.setLayoutManager(this.layoutManager);
        this.videoList.setAdapter(this.videoAdapter);
    }


    /**
     * Load InterstitialRequest
     */
    private void loadInterstitialRequest()
    {
        AdRequest.Builder builder  = new AdRequest.Builder();
        if (DebugLog.enabled) {
            builder.addTestDevice(getString(R.string.test_device_ashush));
        }
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Find the index of a video among the entries that are not flagged as finished
     * @param url value to match
     * @return index of the last match, or -1
     */
    public int findVideoIndex(String url) {
        ArrayList<FileEntry> temp = new ArrayList();
        // Works on a copy, so videos itself is not changed.
        temp.addAll(videos);
        int j;
        for (j = 0; j < temp.size(); j++)
        {
            // Stepping j back after a removal keeps the entry that moves into slot j from being
            // skipped.
            if (temp.get(j).finished) {
                temp.remove(j);
                j--;
            }
        }
        j = -1;
        // The result is an index into the filtered copy and keeps the last match. Example: videos
        // [A finished, B, C] and C's url gives temp [B, C] and returns 1, while C sits at 2 in
        // videos.
        for (int i = 0; i < temp.size(); i++)
        {
            if (temp.get(i).url.equals(url)) {
                DebugLog.logDebug("VIndex","Index Found : " + i);
                j = i;
            }

        }

        return j;
    }


    /**
     * Share Video
     * @param index index of the video in the list
     */
    public void shareVideo(int index, String packageName, String appName)
    {
        // index must be a valid position in videos, or get throws.
        File filepath = new File(this.videos.get(index).url);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_free_) + getString(R.string.app_full_name) + " at here : https://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TITLE, this.videos.get(index).title);
        // The FileProvider authority here is the package name alone.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), filepath));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A null package opens a chooser over all receivers; an installed package restricts the
        // chooser to it; an uninstalled one shows a toast and nothing is shared.
        if (packageName != null)
        {
            if (isAppInstalled(packageName,this))
            {
                shareIntent.setPackage(packageName);
            }else
            {
                Toast.makeText(this,"Please Install " + appName,Toast.LENGTH_LONG).show();
                return;
            }
        }

        startActivity(Intent.createChooser(shareIntent, "Share Video"));
    }



    public void applyTypeface(Context context, TextView textView) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf"));
    }


    private String videoPath ;
    public void shareToApp(String packageName, String appName)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/mp4");
        // Uses videoPath, so it works only after onCreateDialog has set it; this URI uses the
        // ".provider" authority.
        Uri videoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // When the package is missing, only a toast is shown.
        if (FileUtils.isPackageInstalled(packageName,this))
        {
            shareIntent.setPackage(packageName);
            startActivity(Intent.createChooser(shareIntent, "Share Video"));

        }else
        {
            Toast.makeText(this,"Please Install " + appName,Toast.LENGTH_LONG).show();
            return;
        }

    }


    /**
     * Removes the video at the given index from the list and refreshes it
     * @param index index of the video in the list
     */
    public void deleteVideo(int index)
    {

        // Remove Video from the list
        if (this.videos != null && this.videos.size() > 0) {
            // Guarded only against a null or empty list; index must still be in range.
            this.videos.remove(index);
        }

        // Update List of Video and Refresh Adapters
        new CleanupTask().execute();
    }
    public void playVideo(int pos) {
        // Stored before the ad shows, because onAdClosed calls openPlayer, which reads it.
        this.selectedIndex = pos;
        if (this.interstitialAd != null && this.interstitialAd.isLoaded())
        {
            this.interstitialAd.show();
        } else
            {
                openPlayer();
            }
    }




    public void styleToolbarTitle()
    {
        // Finds the first child TextView whose text equals the toolbar title, styles it and stops;
        // if none matches, nothing changes.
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


    public void removeDeletedVideos()
    {
        for (int i = 0; i < this.videos.size(); i++) {
            // Stepping i back after a removal keeps the next entry from being skipped. Example:
            // [A, Bf, Cf, D] removes Bf, rechecks index 1 and removes Cf, and keeps D.
            if (this.videos.get(i).finished) {
                this.videos.remove(i);
                i--;
            }
        }
        // Copies the survivors out and back into the same list object, keeping their order and the
        // object other code holds.
        List<FileEntry> arrayList = new ArrayList();
        arrayList.addAll(this.videos);
        this.videos.clear();
        for (int j = 0; j < arrayList.size(); j++) {
            this.videos.add(arrayList.get(j));
        }
    }

    public void onBackPressed()
    {
        // When launched with is_from_preview true, MainActivity is started before this activity
        // finishes.
        if (getIntent().getBooleanExtra("is_from_preview", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
        super.onBackPressed();
    }


    protected void onCreate(Bundle savedInstanceState)
    {
        FontHelper.applyFontFactory(this);
        MyApplication.setStatusBarStyle(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreations);
        // Any exception from resetting MyApplication.selectedIndex, reloading the gallery or
        // sending the broadcast is printed, and onCreate carries on.
        try
        {
            MyApplication.selectedIndex = 0;
            MyApplication.getInstance().reloadGalleryImages();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(FileUtils.outputDir)));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // findViews must come first; setupToolbar loads videos, which setupRecycler needs.
        findViews();
        setupToolbar();
        setupInterstitialAd();
        setupBottomAd();
        setupRecycler();
        setupListeners();
    }



    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id, Bundle args) {
        // A grid sheet titled "Share", limited to R.integer.bs_initial_grid_row rows at first.
        BottomSheet.Builder sheetBuilder = new BottomSheet.Builder(this);
        // The sheet shares the video last chosen in the list.
        this.videoPath = this.videos.get(this.selectedIndex).url;
        this.shareDialog = buildShareDialog(sheetBuilder.grid().title("Share"), "Share with").limit(R.integer.bs_initial_grid_row).build();
        return this.shareDialog;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow runs the same path as the back button; super is still called
        // afterwards.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    public void openPlayer()
    {
        Intent intent = new Intent(this, MyCreationPlayer.class);
        // The player receives a Bundle under "video_info" with is_from_preview false and the
        // selected index under "video_index".
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_preview", false);
        bundle.putInt("video_index",selectedIndex);
        intent.putExtra("video_info", bundle);
        startActivity(intent);
    }

    public void setupInterstitialAd()
    {
        // Uses the ad unit for playing created videos, separate from the home-screen unit.
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_create_video_play));

        AdRequest.Builder builder  = new AdRequest.Builder();
        if (DebugLog.enabled) {
            builder.addTestDevice(getString(R.string.test_device_ashush));
        }
        AdRequest adRequest = builder.build();



        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                // A new request is loaded before the player opens, so a later playVideo can show
                // another ad.
                super.onAdClosed();

                // Load New Interstitial Request
                loadInterstitialRequest();

                // Open the selected video
                openPlayer();


            }
        });
        this.interstitialAd.loadAd(adRequest);

    }


    /**
     * Removes finished entries on the main thread, where the adapter reads the list, then refreshes
     * visibility and the adapter.
     */
    class CleanupTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shown in onPreExecute and dismissed in showResult.
         */
        ProgressDialog progressDialog;
        CleanupTask() {
        }

        protected Void doInBackground(Void... voids) {
            // Delegates to runInBackground, which only posts the removal to the main thread.
            return runInBackground(voids);
        }

        protected Void runInBackground(Void... voids) {
            // Posted to the main thread, ahead of onPostExecute, so the adapter never reads the list
            // while it changes.
            MyCreationActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    MyCreationActivity.this.removeDeletedVideos();
                }
            });
            return null;
        }

        protected void onPostExecute(Void result) {
            showResult(result);
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            if (this.progressDialog != null && this.progressDialog.isShowing())
            {
                this.progressDialog.dismiss();
            }
            // Same rule as setupRecycler: the empty view shows only when no videos remain.
            if (MyCreationActivity.this.videos.size() > 0) {
                MyCreationActivity.this.emptyView.setVisibility(View.GONE);
                MyCreationActivity.this.videoList.setVisibility(View.VISIBLE);
            } else {
                MyCreationActivity.this.emptyView.setVisibility(View.VISIBLE);
                MyCreationActivity.this.videoList.setVisibility(View.GONE);
            }
            // Tells the adapter the data changed after the removals.
            MyCreationActivity.this.videoAdapter.notifyDataSetChanged();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(MyCreationActivity.this);
            // The dialog cannot be cancelled by back or outside touch, so it stays until
            // showResult dismisses it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setMessage("Loading Videos, please wait...");
            this.progressDialog.show();
        }
    }
}
