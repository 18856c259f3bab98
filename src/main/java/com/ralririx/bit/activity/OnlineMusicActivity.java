/*
 * Presents a music picker whose tabs are built from online categories, a saved JSON copy of them,
 * or local folders, and returns the chosen audio path to the Unity player through
 * UnitySendMessage. On first run, bundled MP3 assets are copied on a background thread before the
 * tabs load. loadTabData picks the source: LoadTabsTask when connected and music is enabled,
 * otherwise loadOfflineTabs, which falls back to loadLocalTabs. Every path ends in setupTabs.
 * Previews play through one static MediaPlayer, and the choice is kept in the static
 * selectedPosition and selectedPath fields that confirmSelection reads. A song picked from storage
 * is first trimmed by an ffmpeg process in AudioTrimTask.
 */
package com.ralririx.bit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.unity3d.player.UnityPlayer;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.audio.MusicLoader;
import com.ralririx.bit.audio.OnlineMusicLoader;
import com.ralririx.bit.data.ThemeRepository;
import com.ralririx.bit.download.model.DownloadItem;
import com.ralririx.bit.fragment.OnlineMusicFragment;
import com.ralririx.bit.support.AppFiles;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.OfflineJsonStore;
import com.ralririx.bit.support.font.FontHelper;
import com.ralririx.bit.util.FfmpegUtil;
import com.ralririx.bit.util.ProcessUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class OnlineMusicActivity extends AppCompatActivity {
   
    Toolbar toolbar;
    /**
     * Page index of the track being previewed, or -1 when nothing is selected; confirmSelection
     * treats page 0 differently from the other pages.
     */
    public static int selectedPosition = -1;
    /**
     * Path of the previewed track; the empty string means nothing is selected, and
     * finishWithSelection refuses to finish in that case.
     */
    public static String selectedPath = "";
    /**
     * Holds the category names and ids and the music directory; LoadTabsTask and loadOfflineTabs
     * fill its lists, which must stay index-aligned.
     */
    OnlineMusicLoader tabStore;
    MusicLoader musicHelper;
    ThemeRepository networkHelper;
    /**
     * Titles of the pager pages in order. Index 0 is always "DEFAULT" and the others are category
     * or folder names; the adapter reads its count, titles and fragments from this list.
     */
    ArrayList<String> tabNames;
    ViewPager viewPager;
    private PageChangeListener pageChangeListener;
    /**
     * Restyles the custom tab views: the selected tab gets the primary text colour and the
     * selected rounded background, and an unselected tab goes back to white text.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            LinearLayout ll_main = (LinearLayout) view.findViewById(R.id.ll_tab_main);
            TextView tabTextView = (TextView) view.findViewById(R.id.custom_text);
            tabTextView.setTextColor(ContextCompat.getColor(OnlineMusicActivity.this.getApplicationContext(), R.color.colorPrimary));
            ll_main.setBackground(OnlineMusicActivity.this.getResources().getDrawable(R.drawable.rounded_audio_tab_selected));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            LinearLayout ll_main = (LinearLayout) view.findViewById(R.id.ll_tab_main);
            TextView tabTextView = (TextView) view.findViewById(R.id.custom_text);
            tabTextView.setTextColor(ContextCompat.getColor(OnlineMusicActivity.this.getApplicationContext(), R.color.white));
            ll_main.setBackground(OnlineMusicActivity.this.getResources().getDrawable(R.drawable.rounded_audio_tab_unselect));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // setupTabs adds this listener only after setupWithViewPager has already selected the
            // first tab, and then calls select() on it again, which TabLayout reports as a
            // reselection; this branch gives tab 0 its highlighted look at that point.
            if (tab.getPosition() == 0) {
                View view = tab.getCustomView();
                LinearLayout ll_main = (LinearLayout) view.findViewById(R.id.ll_tab_main);
                TextView tabTextView = (TextView) view.findViewById(R.id.custom_text);
                tabTextView.setTextColor(ContextCompat.getColor(OnlineMusicActivity.this.getApplicationContext(), R.color.colorPrimary));
                ll_main.setBackground(OnlineMusicActivity.this.getResources().getDrawable(R.drawable.rounded_audio_tab_selected));
            }
        }
    };
    private LinearLayout fromStorageLayout;

    RelativeLayout loadingLayout;
    /**
     * Shared by all pages so that only one preview plays at a time; playPreview replaces it, and
     * onPause releases it.
     */
    public static MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FontHelper.applyFontFactory(this);
        MyApplication.setStatusBarStyle(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_sound);
        // Publishes this instance through a static field of MyApplication so that code outside the
        // activity can reach its methods.
        MyApplication.onlineMusicActivity = this;
        musicHelper      = new MusicLoader();
        tabStore         = new OnlineMusicLoader();
        networkHelper    = new ThemeRepository();
        toolbar          = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setupAdView();

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_load_sound_activity);
        fromStorageLayout = (LinearLayout) findViewById(R.id.ll_from_storage);
        // Opens the local music picker with request code 1; its result comes back in
        // onActivityResult, where the track is trimmed.
        fromStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), LocalMusicPagerActivity.class);
                intent.putExtra("video_time", 16000L);
                startActivityForResult(intent, 1);
            }
        });

        // When the music helper finds no MP3 files, the bundled assets are copied first, and
        // AssetCopyThread then calls loadTabData itself; otherwise the tabs load at once.
        if (!musicHelper.hasMp3Files(this)) {
            new AssetCopyThread(this).start();
        } else {
            loadTabData();
        }

        styleToolbarTitle();
    }

    private void setupAdView() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest req;

        // In debug builds the request names a test device from resources, so ads are served in
        // test mode.
        if (DebugLog.enabled) {
            req = new AdRequest.Builder()
                    .addTestDevice(getString(R.string.test_device_ashush))
                    .build();
        } else {
            req = new AdRequest.Builder().build();
        }

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
        adView.loadAd(req);
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds, taking away the whole
     * larger units each time: 3725000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5
     * seconds, so "01:02:05".
     */
    public String formatTime(long milliseconds) {
        return String.format("%02d:%02d:%02d", java.util.concurrent.TimeUnit.MILLISECONDS.toHours(milliseconds),
                java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(milliseconds) -
                        java.util.concurrent.TimeUnit.HOURS.toMinutes(java.util.concurrent.TimeUnit.MILLISECONDS.toHours(milliseconds)),
                java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        java.util.concurrent.TimeUnit.MINUTES.toSeconds(java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    String[] ffmpegCommand;
    String outputPath;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the local picker's request code is handled, and only when it returned data; the
        // result code is not checked.
        if (requestCode == 1 && data != null) {
            DownloadItem songItem = data.getParcelableExtra("AUDIO_RES");

            // Creates the temporary audio folder under the app folder on external storage, so that
            // ffmpeg has a place to write its output.
            File appAudioFolder = new File(Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName + File.separator + AppFiles.TEMP_AUDIO_FILE_NAME);
            if (!appAudioFolder.exists()) {
                appAudioFolder.mkdirs();
            }

            // The output name is fixed, so each trim overwrites the previous temp.mp3; the -y flag
            // lets ffmpeg replace it without asking.
            outputPath = Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName + File.separator + AppFiles.TEMP_AUDIO_FILE_NAME + File.separator + "temp" + ".mp3";
            // ffmpeg cuts from the item's start for its length and copies the audio stream without
            // re-encoding; a start of 5000 ms and a length of 16000 ms become "-ss 00:00:05 -t
            // 00:00:16".
            ffmpegCommand = new String[]{
                    FfmpegUtil.getFfmpegPath(this),
                    "-i",
                    songItem.getLocalPath(),
                    "-ss",
                    formatTime(songItem.getStart()),
                    "-t",
                    formatTime(songItem.getLength()),
                    "-acodec",
                    "copy",
                    "-y",
                    outputPath
            };

            DebugLog.logDebug("tag", "Path : " + outputPath);

            // AudioTrimTask reads ffmpegCommand and outputPath from the fields just set, so they
            // must be assigned before execute.
            new AudioTrimTask().execute();
        } else {
            DebugLog.logDebug("tag", "Result Not Ok");
        }
    }

    /**
     * Runs the ffmpeg command prepared in onActivityResult off the UI thread behind a modal
     * dialog, then hands the trimmed file to Unity and closes the activity; when ffmpeg fails it
     * says so and the picker stays open.
     */
    public class AudioTrimTask extends AsyncTask<Void, Void, Void> {


        ProgressDialog progressDialog;
        boolean trimmed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(OnlineMusicActivity.this);
            progressDialog.setMessage("Please Waiting...");
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Process ffmpegProcess = null;
            try {
                // Starts ffmpeg as a separate process, using the command array so that paths with
                // spaces stay single arguments.
                ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
                while (!ProcessUtil.isFinished(ffmpegProcess)) {
                    // ffmpeg writes its progress to stderr; this log is read line by line until
                    // the stream ends, which also stops the process from stalling on a full output
                    // pipe.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {

                        DebugLog.logInfo("TAG", "line : " + line);
                    }
                }
                trimmed = ffmpegProcess.exitValue() == 0;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and IOException, so the process is handed to
                // ProcessUtil.destroy whatever the outcome.
                ProcessUtil.destroy(ffmpegProcess);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (!trimmed) {
                Toast.makeText(OnlineMusicActivity.this, "The song could not be trimmed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Sends the trimmed file's path to the Unity object "SelectMusic" through its
            // "GetSelectedMusicPath" method, then closes the picker.
            UnityPlayer.UnitySendMessage("SelectMusic", "GetSelectedMusicPath", outputPath);
            finish();

        }
    }

    /**
     * Forwards download progress to the page fragment for the given position. The fragment is
     * looked up by its pager tag, and if that page has not been created the update is simply
     * dropped.
     */
    public void updateFragmentValue(int position, String counter, float progress){
         final Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:2131362432:"+position);
         if(f!=null){
             OnlineMusicFragment fragment =(OnlineMusicFragment)f;
             fragment.onDownloadProgress(position,counter,progress);
         }
    }

    /**
     * Marks an item as downloaded in the page fragment: markDownloaded returns the item's index,
     * and showDownloadedState refreshes that row. Nothing happens if the fragment for that page
     * does not exist.
     */
    public void updateFragmentItem(int position, String name , String url){
        final Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:2131362432:"+position);
        if(f!=null){
            OnlineMusicFragment fragment =(OnlineMusicFragment)f;
            int index = fragment.markDownloaded(position,name,url);
            fragment.showDownloadedState(index);
        }
    }

    /**
     * Loads the Roboto Medium typeface from assets on every call and applies it to the given view.
     */
    public void applyMediumFont(Context context, TextView tv){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
        tv.setTypeface(typeface);
    }

    /**
     * Stops and releases the player; a failure of stop, such as on a player in the wrong state, is
     * only logged, and the player is released all the same. The caller's reference is left as it
     * was.
     */
    public void releasePlayer(MediaPlayer mp){
        if (mp!= null){
            try {
                mp.stop();
            } catch (Exception e) {
                DebugLog.logDebug("ERR", "stopPlaying() = " + e.getMessage());
            }
            mp.release();
        }
    }

    public void sendSelectionAndFinish(String uri){
        UnityPlayer.UnitySendMessage("SelectMusic","GetSelectedMusicPath",uri);
        finish();
    }

    /**
     * Starting a preview records the selection, frees any previous player and prepares a new one
     * asynchronously, so playback begins in onPrepared without blocking the UI thread. Stopping
     * clears the selection and pauses the current player.
     */
    public void playPreview(String path, boolean isPlay, int position){
        if(isPlay) {
            selectedPosition = position;
            selectedPath = path;
            releasePlayer(mediaPlayer);
            mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        else{
            // Clearing the selection here means that a confirm after stopping a preview shows
            // "Must select audio".
            selectedPosition = -1;
            selectedPath = "";
            try{
            mediaPlayer.pause();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the toolbar's title TextView by matching its text against the toolbar title, since
     * Toolbar exposes no direct handle to it, then sets it to 18sp in the medium font.
     */
    public void styleToolbarTitle(){
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                if (tv.getText().equals(toolbar.getTitle())) {
                    tv.setTextSize(18);
                    applyMediumFont(this,tv);
                    break;
                }
            }
        }

    }


    /**
     * Builds the pager from tabNames: the adapter must be set before setupWithViewPager, which
     * creates one tab for each page title.
     */
    public void setupTabs(){
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),this);
        pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(tabPagerAdapter);
        TabLayout tabLayout=(TabLayout)findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // Custom views are set after setupWithViewPager because that call rebuilds the tab list
        // from the adapter, which would drop views set earlier.
        for(int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(tabPagerAdapter.createTabView(i));
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        tabLayout.getTabAt(0).select();
        // Every load path ends here, so the loading overlay is hidden once the tabs exist.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tells the Unity object "SelectImage" to return to its theme selector; this also runs
        // when the toolbar's home button routes here.
        UnityPlayer.UnitySendMessage("SelectImage","BackThemeSelector","");
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the preview player whenever the activity leaves the foreground, so audio does
        // not keep playing behind other screens.
        releasePlayer(mediaPlayer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selection_sound_done, menu);
        // The Done menu item uses a Button as its action view, so the click is handled on the
        // button rather than through onOptionsItemSelected.
        Button button = (Button) MenuItemCompat.getActionView(menu.findItem(R.id.menu_done));
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The relay no longer reaches a closed picker.
        if (MyApplication.onlineMusicActivity == this)
            MyApplication.onlineMusicActivity = null;
    }

    /**
     * Page 0 needs a selected path and hands it to OnlineMusicLoader's LoadSoundsThread. Any other
     * page sends selectedPath straight to Unity and finishes. The BackThemeSelector message is
     * sent in every case, even after the toast.
     */
    public void confirmSelection(){
        if(OnlineMusicActivity.selectedPosition == 0) {
            if(!OnlineMusicActivity.selectedPath.equals("")) {
                OnlineMusicLoader.LoadSoundsThread thread = new OnlineMusicLoader().new LoadSoundsThread(this,OnlineMusicActivity.selectedPath);
                thread.start();
            }
            else
                Toast.makeText(this,"Must select audio",Toast.LENGTH_SHORT).show();
        }
        else
            finishWithSelection();
        UnityPlayer.UnitySendMessage("SelectImage","BackThemeSelector","");

    }

    public void finishWithSelection(){
        if(!selectedPath.equals("")) {
            sendSelectionAndFinish(selectedPath);
        }
        else
            Toast.makeText(this,"Must select audio",Toast.LENGTH_SHORT).show();
    }

    /**
     * Lists the root of the APK assets and keeps names ending in ".mp3". An IOException or a null
     * listing gives an empty list.
     */
    public ArrayList<String> listAssetMp3s() {
        AssetManager asset = getAssets();
        ArrayList<String> tempList = new ArrayList<String>();
        try {
            String[] filelist = asset.list("");
            if (filelist == null)
                DebugLog.logDebug("AAA", "filelist == null");
            else {
                DebugLog.logDebug("AAA", "filelist != null");
                for (int i = 0; i < filelist.length; i++) {
                    String tempName = filelist[i];
                    DebugLog.logDebug("AAA", "filename = " + tempName);
                    if (tempName.endsWith(".mp3"))
                        tempList.add(tempName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempList;
    }

    /**
     * Copies each bundled MP3 using the asset name as the target name as well; this runs on
     * AssetCopyThread, never on the UI thread.
     */
    public void copyAssetMusic() {
        ArrayList<String> tempList = listAssetMp3s();
        if((tempList != null) && (tempList.size() > 0))
            for(int i=0; i<tempList.size(); i++) {
                String tempName = tempList.get(i);
                MusicLoader.copyAssetToFiles(this, tempName, tempName);
            }
    }

    /**
     * Fetches the online category list in the background and creates one folder per category under
     * the music directory. On success it builds the pager; on any other status it falls back to
     * the saved offline data.
     */
    class LoadTabsTask extends AsyncTask<Object, Object, Object> {

        /**
         * Starts as a sentinel, so anything loadCategories returns other than "normal" takes the
         * offline branch in onPostExecute.
         */
        String status = "#INIT#";
        File musicDir;

        @Override
        protected Object doInBackground(Object... objects) {
            status = tabStore.loadCategories();
            String dirlist = null;
            // Existing folder names are joined as bracketed tokens such as "[Pop][Rock]", so the
            // contains check below matches "[Pop]" only as a whole name and not as part of
            // "[PopHits]".
            if(musicDir.exists()) {
                File f[] = musicDir.listFiles();
                for(int i=0; i<f.length; i++) {
                    String tempStr = "[" + f[i].getName() + "]";
                    dirlist += tempStr;
                }
            }
            // Each category becomes a tab after "DEFAULT", and a folder is created only when no
            // existing folder has the same name.
            if(tabStore.categoryNames.size() > 0) {
                String path = tabStore.getMusicDir();
                for(int i=0; i<tabStore.categoryNames.size(); i++) {
                    tabNames.add(tabStore.categoryNames.get(i));
                    if(dirlist != null) {
                        if(dirlist.contains("[" + tabStore.categoryNames.get(i) + "]"))
                            continue;
                        else {
                            File f = new File(path + tabStore.categoryNames.get(i));
                            f.mkdir();
                        }
                    }
                    else {
                        File f = new File(path + tabStore.categoryNames.get(i));
                        f.mkdir();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(status.equals("normal"))
                setupTabs();
            else{
                Toast.makeText(OnlineMusicActivity.this, "Slow Internet!", Toast.LENGTH_SHORT).show();
                loadOfflineTabs();
                loadingLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Runs on the UI thread before doInBackground, so musicDir and a fresh tabNames starting
         * with "DEFAULT" are ready before the background work appends to them.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            musicDir = new File(tabStore.getMusicDir());
            tabNames = new ArrayList<String>();
            tabNames.clear();
            tabNames.add("DEFAULT");
        }
    }

    /**
     * Shows the loading overlay, then loads online categories only when there is connectivity and
     * they were not yet saved in this process; otherwise it goes straight to the offline data.
     */
    public void loadTabData(){
        loadingLayout.setVisibility(View.VISIBLE);

        if (networkHelper.checkConnectivity(OnlineMusicActivity.this, false) && MyApplication.isFirstSongTabLoad) {
            new LoadTabsTask().execute();
        } else {
            loadOfflineTabs();
        }
    }

    /**
     * Rebuilds the tabs from the category JSON saved on an earlier run. Without saved JSON it
     * falls back to the folders already on disk.
     */
    public void loadOfflineTabs(){
        DebugLog.logDebug("WWW", "manageOfflineTabData() called");
        // Load saved json
        String oldJsonStr = OfflineJsonStore.loadSongTabJson();

        if (oldJsonStr != null) {
            tabNames = new ArrayList<String>();
            tabNames.clear();
            tabNames.add("DEFAULT");
            // parse json and prepare tab,song json data objects
            OfflineJsonStore.SoundCategories categories = OfflineJsonStore.parseSoundCategories(oldJsonStr);
            // Fresh lists replace any from an earlier load, so ids and names stay aligned by index
            // with the parsed categories.
            tabStore.categoryIds = new ArrayList<>();
            tabStore.categoryNames = new ArrayList<>();

            String musicDirPath = tabStore.getMusicDir();
            for (int i = 0; i < categories.ids.size(); i++) {
                tabStore.categoryIds.add(categories.ids.get(i));
                tabStore.categoryNames.add(categories.names.get(i));
                tabNames.add(tabStore.categoryNames.get(i));
                // The category name is appended straight to the music directory string, so that
                // string is expected to end in a separator. A missing folder is created so the
                // page has a place for its files.
                File f = new File(musicDirPath + tabStore.categoryNames.get(i));
                if (!f.exists())
                    f.mkdir();
            }
            setupTabs();
        }
        else {
            loadingLayout.setVisibility(View.GONE);
            loadLocalTabs();
        }
    }

    /**
     * Uses each subdirectory of the music directory as a tab after "DEFAULT"; plain files there
     * are ignored.
     */
    public void loadLocalTabs(){
        tabNames = new ArrayList<String>();
        tabNames.clear();
        tabNames.add("DEFAULT");
        File f = new File(tabStore.getMusicDir());
        // list() is null when the folder could not be made or read.
        if (f.list() != null && f.list().length > 0) {
            File[] dir = f.listFiles();
            for (int idx = 0; idx < dir.length; idx++) {
                if (dir[idx].isDirectory()) {
                    tabNames.add(dir[idx].getName());
                }
            }
        }
        setupTabs();
    }

    /**
     * Supplies one OnlineMusicFragment per entry in tabNames and the matching title and custom tab
     * view, so tabNames must be filled before the adapter is attached.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        Context context;

        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls this only when no fragment is stored under the page's
            // tag, so the fragment gets its category name and position once, when it is first
            // created.
            return new OnlineMusicFragment(tabNames.get(i),i);
        }

        @Override
        public int getCount() {
            return tabNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames.get(position);
        }

        /**
         * Inflates the rounded custom tab layout and sets its label from tabNames; the selection
         * listener later restyles the same views.
         */
        public View createTabView(int position) {
            View tab = LayoutInflater.from(OnlineMusicActivity.this).inflate(R.layout.custom_tab_audio, null);
            TextView tab_title = (TextView) tab.findViewById(R.id.custom_text);
            tab_title.setText(tabNames.get(position));
            return tab;
        }
    }

    /**
     * Copies the bundled MP3s off the UI thread while the music helper's loading indicator is
     * shown, then calls loadTabData on the UI thread.
     */
    public class AssetCopyThread extends Thread {
        Context context;
        public AssetCopyThread(Context context) {
            this.context = context;
            // The MusicLoadingThread is created in the constructor, which runs on the caller's
            // thread before start, so it exists before run posts it.
            musicHelper.loadingThread = musicHelper.new MusicLoadingThread(context);
        }
        public void run() {
            super.run();
            // The loading flag is set before each post, so the posted runnable sees true first and
            // false after the copy, through the music helper's handler.
            musicHelper.loadingThread.setShowing(true);
            musicHelper.handler.post(musicHelper.loadingThread);
            copyAssetMusic();
            musicHelper.loadingThread.setShowing(false);
            musicHelper.handler.post(musicHelper.loadingThread);
            // loadTabData changes views, so it is sent back to the UI thread once the copy has
            // finished.
            OnlineMusicActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadTabData();
                }
            });
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Stores the visible page index in OnlineMusicFragment's static currentPage, where
            // code outside this class can read it.
            OnlineMusicFragment.currentPage = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
