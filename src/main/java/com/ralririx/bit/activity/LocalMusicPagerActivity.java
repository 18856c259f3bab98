/*
 * Lets the user browse MP3 files from the device media store, grouped into one tab per folder,
 * play one, choose a start and end within it and return that clip to the caller. onCreate starts
 * MusicLoadTask, which fills dirMap and dirSongMap on a background thread, keyed by a hash of each
 * folder path, and copies the keys into dirIds. Its onPostExecute then builds the tabs and wires
 * the player controls. Tab position i always maps to dirIds[i]. The playback controller reports
 * the chosen range through onSeekChanged and onDurationChanged, a polling thread loops playback
 * inside it, and finishWithResult packs the track and range into the result intent.
 */
package com.ralririx.bit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.download.model.DownloadItem;
import com.ralririx.bit.fragment.SongFolderFragment;
import com.ralririx.bit.service.MusicPlayer;
import com.ralririx.bit.support.AppFiles;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.font.FontHelper;
import com.ralririx.bit.view.PlayMusicControllerView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class LocalMusicPagerActivity extends AppCompatActivity implements PlayMusicControllerView.PlayMusicControllerListener {

    /**
     * Static, so every instance shares it; playMusicAt sets it from the chosen track and nothing
     * here resets it.
     */
    public static int currentMusicId;
    /**
     * Static selection state; -1 means no tab or row is selected, which uncheckSelectedItem checks
     * before touching any view.
     */
    public static int selectedTabIndex = -1;
    public static int selectedItemIndex = -1;
    /**
     * Decides whether startPlayback resumes or pauses once the new track is prepared; it is static
     * and only onDestroy clears it.
     */
    public static boolean autoPlay = false;
    /**
     * Restyles the custom tab views built by createTabView; each method looks up ll_tab_main and
     * custom_text inside the tab's custom view, so it relies on setupTabs having given every tab
     * one.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            LinearLayout linearLayout = view.findViewById(R.id.ll_tab_main);
            ((TextView) view.findViewById(R.id.custom_text)).setTextColor(ContextCompat.getColor(LocalMusicPagerActivity.this.getApplicationContext(), R.color.colorPrimary));
            linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_audio_tab_selected));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            LinearLayout linearLayout = view.findViewById(R.id.ll_tab_main);
            ((TextView) view.findViewById(R.id.custom_text)).setTextColor(ContextCompat.getColor(LocalMusicPagerActivity.this.getApplicationContext(), R.color.white));
            linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_audio_tab_unselect));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (tab.getPosition() == 0) {
                View view = tab.getCustomView();
                LinearLayout linearLayout = view.findViewById(R.id.ll_tab_main);
                ((TextView) view.findViewById(R.id.custom_text)).setTextColor(ContextCompat.getColor(LocalMusicPagerActivity.this.getApplicationContext(), R.color.colorPrimary));
                linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_audio_tab_selected));
            }
        }
    };
    /**
     * Songs per folder, keyed by the same hashDirPath id as dirMap; each list keeps the media
     * store's title order.
     */
    public Map<Integer, List<DownloadItem>> dirSongMap;
    /**
     * Snapshot of dirMap's keys taken in doInBackground; its order, not alphabetical order,
     * decides which folder sits at each tab position.
     */
    Integer[] dirIds = null;
    /**
     * Every accepted MP3 across all folders, as returned by scanMusicFiles.
     */
    List<DownloadItem> musicList;
    ViewPager viewPager;
    //Provides the folder pages and their titles to the view pager
    TabPagerAdapter pagerAdapter;
    Toolbar toolbar;
    //Shown to the user when no music content is found on device
    TextView noMusicView;
    //Displayed while music is loaded
    RelativeLayout loadingLayout;
    TextView seekTimeView;
    /**
     * One FolderInfo per folder id; its size gives the tab count and the offscreen page limit.
     */
    private Map<Integer, FolderInfo> dirMap;
    private MusicPlayer musicPlayer;
    /**
     * Track last passed to startPlayback; finishWithResult returns nothing while it is null.
     */
    private DownloadItem currentMusic;
    private ImageView playIcon;
    private TextView musicNameView;
    /**
     * Created along with the activity on the main thread, so runnables posted to it run on the
     * main thread and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Lets onStart create the player only once, so a stop and restart keep the same MusicPlayer.
     */
    private boolean firstStart = true;
    /**
     * Position in milliseconds that resumePlayback seeks to; pausePlayback, onSeekChanged,
     * onPlayStarted and playMusicAt all overwrite it.
     */
    private long savedPosition;

    /**
     * mm:ss formatter set to GMT in onCreate, so a millisecond count formats as elapsed time:
     * 75000 becomes 01:15.
     */
    private SimpleDateFormat timeFormat;
    private TextView playTimeView;
    private TextView endTimeView;
    private PlayMusicControllerView controllerView;
    /**
     * Start of the chosen range in milliseconds, from onSeekChanged; the polling loop jumps back
     * here and finishWithResult stores it as the start time.
     */
    private long seekPosition;
    /**
     * End of the chosen range as reported by onDurationChanged, which need not be the track
     * length; it serves as the loop point and as the returned end time.
     */
    private long duration;
    /**
     * Keeps the polling thread started by startPlayback running; only onDestroy clears it.
     */
    private volatile boolean running = true;
    /**
     * The one polling thread, started by the first startPlayback and ended in onDestroy.
     */
    private Thread pollingThread;

    /**
     * Builds a stable folder id from the MD5 hex digest of the folder path.
     */
    public static int hashDirPath(String dirPath, String dirName) {
        // The caller passes a folder's absolute path and its own name, so /sdcard/Music and Music
        // hash as "/sdcard/Music/Music"; the name is repeated, so only the path makes two ids
        // differ.
        String fullDirPath = dirPath + File.separator
                + dirName;
        byte[] filePathByte;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            filePathByte = md5.digest(fullDirPath.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, so callers need no try block.
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder sb = new StringBuilder(filePathByte.length * 2);
        for (byte b : filePathByte) {
            // Masks the signed byte to 0..255 and zero-pads single digits so every byte gives two
            // hex characters: byte 0x0A gives "0a" and byte -1 gives "ff", 32 characters in all.
            int intV = b & 0xFF;
            if (intV < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(intV));
        }
        // Folds the hex string to an int with String.hashCode, so the same path gives the same id
        // on every run.
        return sb.toString().hashCode();
    }

    /**
     * create the Music object
     */
    private DownloadItem createMusic(int id, String title, String artist, String url, long duration) {
        // Copies only the fields the picker needs; finishWithResult sets the start and end times
        // later.
        DownloadItem audio = new DownloadItem();
        audio.setStatus(id);
        audio.setUrl(title);
        audio.setFileName(artist);
        audio.setLocalPath(url);
        audio.setDownloaded(duration);
        return audio;
    }

    /**
     * init the current Music and start Playing
     */
    private void startPlayback(final DownloadItem music) {
        // Stored before the post, so finishWithResult sees the new track even before the player
        // has prepared it.
        currentMusic = music;
        // Runs later from the main thread's queue: shows the title, loads and prepares the path,
        // then resumes or pauses according to autoPlay before resetting the controller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                musicNameView.setText(music.getUrl());
                musicPlayer.setPath(music.getLocalPath());
                musicPlayer.prepare();
                if (autoPlay) {
                    LocalMusicPagerActivity.this.resumePlayback();
                } else {
                    LocalMusicPagerActivity.this.pausePlayback();
                }
                controllerView.setMusicDuration(music.getDownloaded(), music.getDownloaded());
                controllerView.reset();

            }
        });
        // One thread polls the player once a second for every track, until onDestroy clears running.
        if (pollingThread != null) {
            return;
        }
        pollingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    controllerView.setPlayProgress(musicPlayer.getPosition());
                    // Loops back to the selected start once the selected end is reached
                    if (musicPlayer.getPosition() >= duration) {
                        DebugLog.logInfo("TAG", "start : " + seekPosition);
                        // Example: with a range of 10000 to 30000 ms, a tick that reads 30400
                        // seeks back to 10000, so playback can pass the end by up to one tick
                        // before jumping back.
                        musicPlayer.seekTo(seekPosition);
                    }
                    // The position is read on this thread, but the label changes through
                    // runOnUiThread because views may only change on the main thread.
                    LocalMusicPagerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (running) // not once onDestroy has released the player
                                playTimeView.setText(timeFormat.format(musicPlayer.getPosition()));
                        }
                    });

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        pollingThread.start();
    }

    private void showBannerAd() {
        // Loads the banner into the frmlAdBottomContainer view of this layout.
        new AppFiles().loadAdaptiveBanner(this, R.id.frmlAdBottomContainer);
    }

    private void initViews() {
        // Called from onPostExecute after setupTabs, so these controls are wired only once loading
        // has finished.
        playIcon = (ImageView) findViewById(R.id.img_play_music);
        FrameLayout playButton = (FrameLayout) findViewById(R.id.btn_play_music);
        controllerView = findViewById(R.id.music_controller_view);
        controllerView.setOnMusicPlayControllerListener(this);
        playTimeView = findViewById(R.id.txt_play_time);
        endTimeView = findViewById(R.id.txt_end_time);
        musicNameView = findViewById(R.id.music);
        seekTimeView = findViewById(R.id.seektime);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps until a track has been handed to the player, then toggles between
                // pause and resume.
                if (musicPlayer.getPath() != null) {
                    if (musicPlayer.isPlaying()) {
                        pausePlayback();
                    } else {
                        resumePlayback();
                    }
                }
            }
        });
    }

    /**
     * pause the playback
     */
    private void pausePlayback() {
        // Records the position after pausing so a later resumePlayback continues from it.
        musicPlayer.pause();
        savedPosition = musicPlayer.getPosition();
        // The controls exist only once the scan has finished (initViews).
        if (playIcon != null)
            playIcon.setImageResource(R.drawable.icon_play);
    }

    /**
     * resume the playback
     */
    private void resumePlayback() {
        // Starts the player and then seeks to savedPosition, so resuming lands where pausePlayback
        // or the range selection left off.
        musicPlayer.play();
        musicPlayer.seekTo(savedPosition);
        playIcon.setImageResource(R.drawable.icon_pause);
    }

    @Override
    public void onDurationChanged(long duration) {
        // Sets the loop end point and refreshes both the end label and the start-end range label,
        // e.g. 00:10-00:30.
        this.duration = duration;
        endTimeView.setText(timeFormat.format(duration));
        seekTimeView.setText(timeFormat.format(seekPosition) + "-" + timeFormat.format(duration));
    }

    public void applyRobotoFont(Context context, TextView textView) {
        // Loads the typeface from the app assets on every call.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
        textView.setTypeface(typeface);
    }

    public void playMusicAt(final DownloadItem music, int position) {
        // Clears savedPosition so the new track starts from its beginning rather than where the
        // previous one paused.
        currentMusicId = music.getStatus();
        savedPosition = 0;
        startPlayback(music);
        musicPlayer.play();
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public void onSeekChanged(long position) {
        // Moving the start also moves savedPosition, so the next resume begins at the new start
        // point.
        seekPosition = position;
        savedPosition = position;
        seekTimeView.setText(timeFormat.format(position) + "-" + timeFormat.format(duration));
    }

    /**
     * Applies the title size and font to the TextView that shows the toolbar title.
     */
    public void styleToolbarTitle() {
        // Takes the first child TextView whose text matches the toolbar title and stops there; if
        // none matches, nothing changes.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView toolbarTitle = (TextView) view;

                if (toolbarTitle.getText().equals(toolbar.getTitle())) {
                    toolbarTitle.setTextSize(18);
                    applyRobotoFont(this, toolbarTitle);
                    break;
                }
            }
        }
    }

    /**
     * This method sets the view pager and links it to the TabPagerAdapter to dynamically handle data on basis of folders i.e create tabs and populate them with their content
     */
    public void setupTabs() {

        // Runs on the main thread from onPostExecute, after dirMap and dirIds are filled.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // When no MP3 was found the map is empty and the no-music text is shown instead of tabs.
        if (dirMap.size() > 0) {
            noMusicView.setVisibility(View.GONE);
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
            //Keeps the pages of all music folders loaded
            viewPager.setOffscreenPageLimit(dirMap.size());
            viewPager.setAdapter(pagerAdapter);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            // setupWithViewPager creates one tab per adapter page, titled from the page title, so
            // the custom views must be set after it.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {

                // Replaces each default tab with the inflated custom_tab_audio view, which the tab
                // listener later restyles.
                tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
            }
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
            // Tab 0 exists here because the size check above guarantees at least one folder.
            tabLayout.getTabAt(0).select();

        } else {
            noMusicView.setVisibility(View.VISIBLE);
        }

        // Hidden in both branches, once loading has finished.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // finish runs without setResult, so backing out returns no clip to the caller.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FontHelper.applyFontFactory(this);
        MyApplication.setStatusBarStyle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
        // Millisecond positions format as minutes and seconds; GMT keeps the local time zone
        // offset out of the result.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        seekTimeView = (TextView) findViewById(R.id.seektime);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_load_sound_activity);
        noMusicView = (TextView) findViewById(R.id.tv_no_music_found);
        showBannerAd();
        styleToolbarTitle();
        //Start loading music
        loadMusic();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The done item's action view is a Button, and tapping it returns the selected clip
        // through finishWithResult.
        getMenuInflater().inflate(R.menu.menu_selection_sound_done, menu);

        Button button = (Button) MenuItemCompat.getActionView(menu.findItem(R.id.menu_done));
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the polling loop and resets the static autoPlay, so a later instance does not
        // auto-play unless it is set again; the player is released once the loop has ended.
        this.running = false;
        autoPlay = false;
        if (pollingThread != null) {
            pollingThread.interrupt();
            try {
                pollingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        musicPlayer.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //This ID represents the Home or Up button.
            case android.R.id.home:
                // Treats the toolbar's Up arrow like Back, which finishes without a result.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Always pauses when the activity leaves the foreground, which also stores the position
        // for resuming.
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (firstStart) {
            // Created in onStart, after onCreate has started loading; firstStart keeps it to one
            // player per activity instance, released in onDestroy.
            musicPlayer = new MusicPlayer(getApplicationContext());
            this.firstStart = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses only when playing, since onPause normally has paused already.
        if (musicPlayer.isPlaying()) {
            pausePlayback();
        }
    }

    /**
     * This method loads music by scanning the device directories
     */
    public void loadMusic() {
        // Shows the spinner; setupTabs hides it once the background scan finishes.
        loadingLayout.setVisibility(View.VISIBLE);
        new MusicLoadTask().execute();
    }

    /**
     * This method returns all the music files present on device according to folders.
     *
     * @return List
     */
    public List<DownloadItem> scanMusicFiles() {
        // Fresh concurrent maps on every scan, because they are filled on the background thread
        // and read later on the main thread.
        dirMap = new ConcurrentHashMap<Integer, FolderInfo>();
        dirSongMap = new ConcurrentHashMap<Integer, List<DownloadItem>>();
        List<DownloadItem> allSongs = new ArrayList<DownloadItem>();
        Cursor mCursor = null;
        try {
            // Queries all external audio sorted by title key, so each folder's list ends up in
            // title order.
            mCursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, MediaStore.Audio.Media.TITLE_KEY);

            // A null cursor gives an empty list; a cursor with no rows gives null.
            if (mCursor == null) {
                return allSongs;
            } else if (mCursor.getCount() == 0) {
                return null;
            } else {
                while (mCursor.moveToNext()) {
                    int id = mCursor.getInt(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    String title = mCursor.getString(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String artist = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String data = mCursor.getString(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    // The duration column is read as an int and widened to long milliseconds.
                    long duration = mCursor.getInt(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    mCursor.getLong(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    int isMusic = mCursor.getInt(mCursor
                            .getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
                    // Keeps only rows the media store marks as music, and below that only paths
                    // ending in lower-case ".mp3", so "song.MP3" is skipped.
                    if (isMusic != 0) {
                        // Blank or "<unknown>" titles and artists both become "unknown".
                        if (title.equals("<unknown>") || title.equals("")) {
                            title = "unknown";
                        }
                        if ("<unknown>".equals(artist) || "".equals(artist)) {
                            artist = "unknown";
                        }
                        String url = data;
                        if (url.endsWith(".mp3")) {
                            DownloadItem info = createMusic(id,
                                    title, artist, url, duration);
                            allSongs.add(info);

                            File parentFile = new File(url).getParentFile();
                            // The folder id comes from the parent directory, so songs in the same
                            // folder share one id and one tab.
                            int dirId = hashDirPath(parentFile.getAbsolutePath(), parentFile.getName());
                            // Both branches add a FolderInfo only the first time an id is seen,
                            // keeping that first folder's name.
                            if (dirMap.size() == 0) {
                                dirMap.put(dirId, new FolderInfo(parentFile.getName(), parentFile.getAbsolutePath()));
                            } else {
                                if (dirMap.get(dirId) == null) {
                                    dirMap.put(dirId, new FolderInfo(parentFile.getName(), parentFile.getAbsolutePath()));
                                }
                            }

                            List<DownloadItem> dirSongList;
                            // Both branches likewise create the folder's list once and then reuse
                            // it, so songs are appended in cursor order.
                            if (dirSongMap.size() == 0) {
                                dirSongMap.put(dirId, new ArrayList<DownloadItem>());
                                dirSongList = dirSongMap.get(dirId);
                            } else {
                                if (dirSongMap.get(dirId) == null) {
                                    dirSongMap.put(dirId, new ArrayList<DownloadItem>());
                                    dirSongList = dirSongMap.get(dirId);
                                } else {
                                    dirSongList = dirSongMap.get(dirId);
                                }
                            }

                            dirSongList.add(info);
                        }
                    }
                }
            }
            // On any exception the trace is printed and the songs collected so far are returned,
            // with the maps as filled up to that point; the cursor is closed on every path.
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return allSongs;
    }

    public void uncheckSelectedItem() {
        // Returns at once when nothing is selected.
        if (selectedTabIndex != -1) {
            //This gets the reference to the fragment of the selected tab which has the selected item.
            SongFolderFragment mSoundFragment = (SongFolderFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + selectedTabIndex);
            // The tag is FragmentPagerAdapter's default, the view pager id plus the position, so
            // only a page already created is found; null means it does not exist yet.
            if (mSoundFragment != null)

                if (selectedItemIndex != -1) {
                    // The cast requires the fragment's recyclerView to use a LinearLayoutManager.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mSoundFragment.recyclerView.getLayoutManager();
                    //Position of the first visible item in the selected tab's list
                    int start = layoutManager.findFirstVisibleItemPosition();

                    //This tracks down the selected item from the current list on screen and stores it in v
                    View v = mSoundFragment.recyclerView.getChildAt(selectedItemIndex - start);
                    DebugLog.logDebug("UUU", "B IF index = " + selectedItemIndex);
                    // RecyclerView children are only the rows on screen, so the adapter position
                    // is shifted by the first visible one: selected row 12 with row 10 first
                    // visible gives child 2, and an off-screen row gives null and nothing is
                    // unchecked.
                    if (v == null) {
                        DebugLog.logDebug("UUU", "IN IF v == null");
                        return;
                    } else {
                        DebugLog.logDebug("UUU", "IN IF v != null");
                        CheckBox selectionIcon = (CheckBox) v.findViewById(R.id.cb_music);
                        //Unchecks the previously selected item so that only a newly selected item stays checked.
                        selectionIcon.setChecked(false);

                    }
                }
        }
    }

    @Override
    public void onPlayStarted() {
        // Playing hides the range label and shows the track title; onPlayStopped reverses this.
        seekTimeView.setVisibility(View.GONE);
        musicNameView.setVisibility(View.VISIBLE);

        // Playback always begins at the range start, whatever position the last pause saved.
        savedPosition = seekPosition;
        resumePlayback();
    }

    @Override
    public void onPlayStopped() {

        // Pausing stores the current position, but the next onPlayStarted still restarts from the
        // range start.
        pausePlayback();
        seekTimeView.setVisibility(View.VISIBLE);
        musicNameView.setVisibility(View.GONE);

    }

    public void finishWithResult() {
        DebugLog.logDebug("DDD", "actionDone() called");
        if (currentMusic != null) {
            DebugLog.logDebug("DDD", "this.musicRes != null");
            // Example: a range of 10000 to 30000 ms stores start 10000 and end 30000 on the track.
            currentMusic.setStart(seekPosition);
            currentMusic.setEnd(duration);
            // The clip travels as the AUDIO_RES extra with RESULT_FIRST_USER, which a caller that
            // started this activity for a result receives after finish.
            Intent result = new Intent(this, MainActivity.class);
            result.putExtra("AUDIO_RES", currentMusic);
            setResult(Activity.RESULT_FIRST_USER, result);

            finish();
        } else {
            // With no track chosen the tap only logs, and the activity stays open.
            DebugLog.logDebug("DDD", "this.musicRes == null");
        }
    }

    /**
     * Name and absolute path of one music folder; the name becomes the tab title.
     */
    class FolderInfo {

        String name;

        String path;

        public FolderInfo(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * This handles the work in background to load the music content and to create the tabs accordingly.
     */
    class MusicLoadTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the background thread; the keys are copied into an array once, so tab
            // positions stay fixed afterwards.
            musicList = scanMusicFiles();
            DebugLog.logDebug("AAA", "AllDirMap.size() = " + dirMap.size());
            if (dirMap != null) {
                dirIds = dirMap.keySet().toArray(new Integer[dirMap.size()]);

            }
            DebugLog.logDebug("AAA", "DirSongList.size() " + dirSongMap.size());
            // Logs every song path per folder; i walks dirIds, which has as many entries as
            // dirSongMap because the scan adds an id to both maps together.
            for (int i = 0; i < dirSongMap.size(); i++) {
                DebugLog.logDebug("AAA", "Folder___ " + i);
                for (int k = 0; k < dirSongMap.get(dirIds[i]).size(); k++) {
                    DebugLog.logDebug("AAA", "Music_Name = " + dirSongMap.get(dirIds[i]).get(k).getLocalPath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Builds the tabs, then wires the controls; both run on the main thread after the
            // scan.
            setupTabs();
            initViews();
        }
    }

    /**
     * The page adapter which handles the populating of the tabs according to folders present in the Music directory
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        Context context;

        public TabPagerAdapter(FragmentManager fm, Context mContext) {
            super(fm);
            context = mContext;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its folder id under "dirid" and its tab index under "TabIndex".
            SongFolderFragment fragment = new SongFolderFragment();
            Bundle args = new Bundle();
            args.putInt("dirid", dirIds[position]);
            args.putInt("TabIndex", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Show total pages
            return dirMap.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from the FolderInfo stored for the id at that position.
            return dirMap.get(dirIds[position]).getName();
        }

        /**
         * This method creates the custom and unique tab for every individual folder found on device
         *
         * @param position
         * @return View
         */
        public View createTabView(final int position) {
            View tabCustomView = null;
            // Inflated without a parent because the TabLayout attaches it as the tab's custom
            // view.
            tabCustomView = LayoutInflater.from(LocalMusicPagerActivity.this).inflate(R.layout.custom_tab_audio, null);
            ((TextView) tabCustomView.findViewById(R.id.custom_text)).setText(dirMap.get(dirIds[position]).getName());
            return tabCustomView;
        }
    }
}
