/*
 * Plays the videos that MediaStore lists under either the app's output folder or a video community
 * folder, and lets the user share the current one or leave for another screen. onCreate asks the
 * media scanner to index the output folder and binds the views. loadVideoData then fills the list
 * and picks the starting index from the "video_info" extra, and listeners are registered only if
 * videos were found. Registering the surface callback is what starts playback: surfaceCreated
 * calls startPlayback, and onCompletion moves through the list with playNext. mediaPlayer, videos,
 * videoIndex and videoPath are the shared state that the playback, sharing and back-navigation
 * paths all read.
 */
package com.ralririx.bit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.download2.LocalVideo;
import com.ralririx.bit.support.AppFiles;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.FileUtils;
import com.ralririx.bit.support.PrefsHelper;
import com.ralririx.bit.support.ads.InterstitialAds;
import com.ralririx.bit.support.font.FontHelper;
import com.ralririx.bit.videoplayer.PlaybackHistory;
import com.ralririx.bit.videoplayer.PlayerControls;
import com.ralririx.bit.videoplayer.PlayerGestureListener;
import com.ralririx.bit.videoplayer.ResizeSurfaceView;
import com.ralririx.bit.videoplayer.VideoUriHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyCreationPlayer
        extends Activity
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        View.OnClickListener,
        PlayerControls.Listener {

    /**
     * The single active player: null before the surface first appears and after releasePlayer or
     * back navigation, and replaced on every startPlayback. Most callers check it for null before
     * use.
     */
    MediaPlayer mediaPlayer;
    boolean isFromPreview;
    /**
     * Bundle from the "video_info" extra, which supplies "video_index" and "is_from_preview"; it
     * is null when the extra is absent.
     */
    Bundle videoInfo;
    PlayerControls mediaController;
    /**
     * Position in videos of the clip now playing; playNext advances it and wraps it back to the
     * start.
     */
    private int videoIndex;
    /**
     * Filled by scanVideos in MediaStore order, newest date taken first.
     */
    ArrayList<LocalVideo> videoList;
    File communityFile;
    ImageView backButton, shareWhatsAppButton, shareFacebookButton, shareInstagramButton, shareYoutubeButton, shareTikTokButton, shareMoreButton;
    ResizeSurfaceView videoSurface;
    private View videoContainer, loadingView;
    private int videoHeight, videoWidth;
    private String videoPath, videoTitle;
    private Uri videoUri;
    ImageButton playPauseButton;
    /**
     * The list that playback walks. loadVideoData points it at videoList only when a video_info
     * bundle was passed; otherwise it stays the empty list created here.
     */
    public List<LocalVideo> videos = new ArrayList();
    ArrayList<Object> pendingItems = new ArrayList();
    /**
     * Fit mode passed to resize on configuration changes; onVideoSizeChanged passes its own "100%"
     * literal instead.
     */
    private String aspectRatio = "100%";
    /**
     * True whenever the intent carries the "is_from_video_community" key, whatever its value. It
     * selects the scanned folder and whether community paths are kept.
     */
    boolean fromCommunity = false;

    /**
     * Set by onCompletion and cleared by start and onPrepared; reported to the controls through
     * isCompleted.
     */
    private boolean playbackCompleted;

    /**
     * Flips the player's state, then refreshes the icon from the state it now has. Does nothing
     * while no player exists.
     */
    private void togglePlayPause(Context context, ImageButton playPauseButton) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }

            updatePlayPauseIcon(context, playPauseButton);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, so that exception is the
     * "not installed" answer.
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
     * Pause icon while playing, play icon otherwise. It is read after a toggle, so the icon offers
     * the opposite action.
     */
    private void updatePlayPauseIcon(Context context, ImageButton playPauseButton) {
        if (mediaPlayer != null) {
            playPauseButton.setImageResource(
                    mediaPlayer.isPlaying() ?
                            R.drawable.icon_pause_player : R.drawable.icon_play_player
            );
        }
    }

    /**
     * Loads the banner ad; debug builds add a test device id taken from a string resource.
     */
    private void setupAds() {
        AdView adView = findViewById(R.id.adView);

        //create ad request
        AdRequest adRequest;
        if (DebugLog.enabled)
            adRequest = new AdRequest.Builder()
                    .addTestDevice(getString(R.string.test_device_ashush))
                    .build();
        else
            adRequest = new AdRequest.Builder()
                    .build();

        // The listener only forwards load failures to the base class, so a failed banner is
        // neither retried nor hidden.
        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }
                }
        );
        adView.loadAd(adRequest);
    }

    /**
     * Called only when scanVideos found at least one video. The share and back buttons all route
     * to this activity's onClick.
     */
    private void setupListeners() {
        shareWhatsAppButton.setOnClickListener(this);
        shareFacebookButton.setOnClickListener(this);
        shareInstagramButton.setOnClickListener(this);
        shareYoutubeButton.setOnClickListener(this);
        shareTikTokButton.setOnClickListener(this);
        shareMoreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Each touch on the video area flips the play/pause button between visible and gone.
        // Returning false leaves the event unconsumed.
        videoContainer.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (playPauseButton.getVisibility() == View.VISIBLE) {
                            playPauseButton.setVisibility(View.GONE);
                        } else {
                            playPauseButton.setVisibility(View.VISIBLE);
                        }

                        return false;
                    }
                }
        );

        playPauseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlayPause(MyCreationPlayer.this, playPauseButton);
                    }
                }
        );

        findViewById(R.id.btn_more_app)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyCreationPlayer.this, MoreAppActivity.class);
                        startActivity(intent);
                    }
                });

        // Registering this callback is what triggers playback, because surfaceCreated builds the
        // player. With no videos it is never registered, so no player is created.
        videoSurface.getHolder().addCallback(MyCreationPlayer.this);
    }

    /**
     * Must run before setupListeners and before any playback callback, since those use these
     * fields without null checks.
     */
    private void bindViews() {
        videoSurface = findViewById(R.id.videoSurface);
        videoContainer = findViewById(R.id.video_container);
        loadingView = findViewById(R.id.loading);

        playPauseButton = findViewById(R.id.ibPlayPauseVideo);
        backButton = findViewById(R.id.ivIconBackFromMyCreation);
        shareWhatsAppButton = findViewById(R.id.ivVideoShareWhatsApp);
        shareFacebookButton = findViewById(R.id.ivVideoShareFb);
        shareInstagramButton = findViewById(R.id.ivVideoShareInsta);
        shareYoutubeButton = findViewById(R.id.ivVideoShareYoutube);
        shareTikTokButton = findViewById(R.id.ivVideoShareTikTok);
        shareMoreButton = findViewById(R.id.ivVideoShareMore);
    }

    /**
     * Chooses the folder to scan, fills videoList and, when a bundle was passed, takes path and
     * title from that index. For example, video_index 2 with three scanned videos selects the
     * third-newest file. The index must lie in 0..size-1.
     */
    private void loadVideoData() {
        fromCommunity = getIntent().hasExtra("is_from_video_community");
        videoList = new ArrayList<>();
        videoList.clear();

        DebugLog.logDebug(
                "CLICKPOS",
                "val : " + getIntent().hasExtra("is_from_video_community")
                        + "::" + FileUtils.outputDir.getAbsolutePath()
        );

        // The community folder path comes from AppFiles; otherwise the shared output directory is
        // scanned and community files are filtered out in scanVideos.
        if (fromCommunity) {
            communityFile = new File(new AppFiles().getVideoCommunityDir());
            scanVideos(communityFile.getAbsolutePath());
        } else {
            scanVideos(FileUtils.outputDir.getAbsolutePath());
        }

        videoInfo = getIntent().getBundleExtra("video_info");

        if (videoList.size() > 0) {
            if (videoInfo != null) {
                videos = videoList;
                videoIndex = videoInfo.getInt("video_index");
                videoPath = videos.get(videoIndex).path;
                videoTitle = videos.get(videoIndex).name;

                isFromPreview = videoInfo.getBoolean("is_from_preview");
                if (videoPath != null && videoPath != "") {
                    // The content URI is derived from the file through VideoUriHelper;
                    // startPlayback itself parses videoPath directly.
                    videoUri = VideoUriHelper.getUri(this, new File(videoPath));
                }
            }
        } else {

            // Not cancelable, so the only way out is the button, which always finishes the
            // activity.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false);
            alert.setTitle("Video Not Found");
            alert.setMessage("No videos found on storage");
            String positiveText = "Go back";

            alert.setPositiveButton(
                    positiveText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Callers that did not come from a preview, or passed no bundle, are
                            // sent to the creations list before this activity closes; preview
                            // callers simply return to the previous screen.
                            if (videoInfo == null || !videoInfo.getBoolean("is_from_preview", false)) {
                                startActivity(new Intent(MyCreationPlayer.this, MyCreationActivity.class));
                            }

                            finish();
                        }
                    }
            );

            alert.show();
        }
    }

    /**
     * Releases any earlier player first, so at most one exists, and keeps the screen on while
     * playing. prepare() is synchronous, so the media is ready when it returns. Each failure logs
     * the error, attaches the display and finishes the activity.
     */
    private void startPlayback() {
        releasePlayer();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        loadingView.setVisibility(View.VISIBLE);
        try {
            DebugLog.logDebug("VideoPlayer", "" + Uri.parse(videoPath));
            mediaPlayer.setDataSource(this, Uri.parse(videoPath));
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
        } catch (NullPointerException exception) {
            DebugLog.logInfo("EXCEPTION ", " NullPointerException " + exception.getMessage());
            exception.printStackTrace();
            mediaPlayer.setDisplay(videoSurface.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            finish();
        } catch (IOException exception) {
            DebugLog.logInfo("EXCEPTION ", " IOException " + exception.getMessage());
            exception.printStackTrace();
            // an I/O failure closes the player without a toast
            mediaPlayer.setDisplay(videoSurface.getHolder());
            finish();
        } catch (IllegalStateException exception) {
            DebugLog.logInfo("EXCEPTION ", " IllegalStateException " + exception.getMessage());
            exception.printStackTrace();
            mediaPlayer.setDisplay(videoSurface.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            finish();
        } catch (SecurityException exception) {
            DebugLog.logInfo("EXCEPTION ", " SecurityException " + exception.getMessage());
            exception.printStackTrace();
            mediaPlayer.setDisplay(videoSurface.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            finish();
        } catch (IllegalArgumentException exception) {
            DebugLog.logInfo("EXCEPTION ", " IllegalArgumentException " + exception.getMessage());
            exception.printStackTrace();
            mediaPlayer.setDisplay(videoSurface.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            finish();
        }
        // Runs after a catch as well, because finish() only schedules the close and does not leave
        // this method.
        mediaPlayer.setDisplay(videoSurface.getHolder());
    }

    /**
     * Records a play state keyed by the clip's id string, reloads path, title and URI from videos
     * at videoIndex, then rebuilds the player.
     */
    private void playSelectedVideo() {
        PlaybackHistory.savePlayState(MyCreationPlayer.this, true, videos.get(videoIndex).getId() + "");
        this.videoPath = videos.get(this.videoIndex).getPath();
        this.videoTitle = videos.get(this.videoIndex).getName();
        this.videoUri = VideoUriHelper.getUri(this, new File(this.videoPath));
        startPlayback();
    }

    /**
     * reset then release frees the native player. Nulling the field lets the null checks and
     * surfaceCreated see that no player exists.
     */
    private void releasePlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    /**
     * Always 0; the controls get no buffering progress from this activity.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public void seekTo(int millis) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.seekTo(millis);
        }
    }

    /**
     * Queries MediaStore for videos whose DATA path contains subpath anywhere, since the LIKE
     * pattern wraps it in % on both sides, newest date taken first. Rows whose file no longer
     * exists are skipped. On an empty result the first read throws, and the catch leaves the list
     * empty.
     */
    public void scanVideos(String subpath) {
        this.videoList.clear();
        String[] projection = {VideoColumns.DATA, VideoColumns._ID, VideoColumns.BUCKET_DISPLAY_NAME, VideoColumns.DURATION, VideoColumns.TITLE, VideoColumns.DATE_TAKEN, VideoColumns.DISPLAY_NAME};

        String selection = "_data like ?";
        String[] selectionArgs = {"%" + subpath + "%"};
        // Bound as a selection argument, so characters in the path are not parsed as SQL; % and _
        // inside it still act as LIKE wildcards.
        Cursor cursor = getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "datetaken DESC");

        DebugLog.logDebug("VideoPlayer", "Cursor Size Player : " + cursor.getCount());

        try {
            cursor.moveToFirst();
            do {
                String path = cursor.getString(cursor.getColumnIndex(VideoColumns.DATA));
                long videoId = cursor.getLong(cursor.getColumnIndex(VideoColumns._ID));
                String name = cursor.getString(cursor.getColumnIndex(VideoColumns.DISPLAY_NAME));

                if (new File(path).exists()) {
                    DebugLog.logDebug("ISFROMCOM", " val : " + fromCommunity + " :: " + !path.contains("VideoCommunityDir"));

                    // The community scan keeps every row. The output scan drops any path
                    // containing "VideoCommunityDir", so community clips never mix into the
                    // creations list.
                    if (fromCommunity) {
                        videoList.add(new LocalVideo(path, videoId, name));
                    } else {
                        if (!path.contains("VideoCommunityDir")) {
                            videoList.add(new LocalVideo(path, videoId, name));
                        }
                    }
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds an ACTION_SEND for the current file with promotional text and a store link built from
     * this package name, and grants read access to the content URI. A non-null package must be
     * installed, or a toast is shown and nothing is sent. A null package leaves the chooser
     * unrestricted.
     */
    public void shareVideo(String packageName, String appName) {
        DebugLog.logDebug("SHAREP", "path : " + videoPath + " p : " + packageName + " a : " + appName);
        File videoFile = new File(videoPath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_free_) + getString(R.string.app_full_name) + " at here : " + "https://play.google.com/store/apps/details?id=" + getPackageName());

        intent.putExtra(Intent.EXTRA_TITLE, videoPath);
        // FileProvider resolves the file through a provider whose authority equals the package
        // name.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), videoFile));

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            if (!isPackageInstalled(packageName, this)) {
                Toast.makeText(getApplicationContext(), "Please Install " + appName, Toast.LENGTH_LONG).show();
                return;
            }
            intent.setPackage(packageName);
        }

        startActivity(Intent.createChooser(intent, "Share Video"));
    }

    /**
     * nextInt(100) yields 0..99, and only 51..99 pass, so the ad path is taken for 49 values out
     * of 100. On that path, navigation waits for onAdClosed. Both paths open the creations list
     * with CLEAR_TOP and "is_from_preview" set to true, then finish.
     */
    public void goBackToCreations() {
        if (new Random().nextInt(100) > 50) {
            InterstitialAds.load(this);

            InterstitialAds.show(
                    new InterstitialAds.Callback() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(MyCreationPlayer.this, MyCreationActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("is_from_preview", true);
                            MyCreationPlayer.this.startActivity(intent);
                            finish();
                        }
                    }
            );
        } else {
            Intent intent = new Intent(MyCreationPlayer.this, MyCreationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_from_preview", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Saves the current position under the clip's id before moving on, and finishes when the list
     * is empty.
     */
    public void playNext() {
        if (videos != null) {
            if (videos.size() == 0) {
                finish();
                return;
            }

            if (videoIndex >= 0 && videoIndex < videos.size()) {
                PlaybackHistory.savePosition(MyCreationPlayer.this, mediaPlayer.getCurrentPosition(), videos.get(videoIndex).getId() + "");
            }
        }

        // Example with three videos at index 2: the position is saved, 3 < 3 fails, the index
        // becomes -1 and the recursive call skips the save (out of range), then plays index 0.
        if ((videoIndex + 1 < videos.size())) {
            videoIndex++;
            playSelectedVideo();
        } else {
            // past the last video: start again from the first one
            videoIndex = -1;
            playNext();
        }
    }

    /**
     * These listener methods report 0 or false while no player exists, so the controls can poll
     * them at any time.
     */
    @Override
    public int getCurrentPosition() {
        return this.mediaPlayer != null ? this.mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return this.mediaPlayer != null ? this.mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return this.mediaPlayer != null ? this.mediaPlayer.isPlaying() : false;
    }

    @Override
    public boolean isCompleted() {
        return playbackCompleted;
    }

    /**
     * Pauses only a playing player, so calling it while already paused does nothing.
     */
    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Clears the completion flag, so isCompleted reads false once playback resumes.
     */
    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playbackCompleted = false;
        }
    }


    /**
     * Saves the current position, then stops and releases the player. Preview callers reset the
     * stored category to "Trending" and page 0 before going back to the creations list. Others
     * reopen the community screen if they came from it, then finish. super.onBackPressed is never
     * called, so only finish() closes this activity.
     */
    @Override
    public void onBackPressed() {
        DebugLog.logDebug("TAG", "OnBackPress Call : " + mediaController + " :: " + isFromPreview);
        if (videos != null) {
            if (videoIndex >= 0 && videoIndex < videos.size()) {
                PlaybackHistory.savePosition(MyCreationPlayer.this, mediaPlayer.getCurrentPosition(), videos.get(videoIndex).getId() + "");
            }
        }

        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;

        if (isFromPreview) {
            PrefsHelper.create(this).putString("pref_key_last_cat", "Trending");
            PrefsHelper.create(this).putInt("pref_key_last_page", 0);
            goBackToCreations();
        } else {
            if (fromCommunity) {
                DebugLog.logDebug("TAG", "else  if is from video community");
                startActivity(new Intent(MyCreationPlayer.this, VideoCommunityActivity.class));
            }

            finish();
        }

        return;
    }

    /**
     * The app-specific buttons read a package name and display name from string resources and hand
     * them to shareVideo. "More" builds its own send intent offered through an unrestricted
     * chooser. Back reuses onBackPressed, so both paths save and release in the same way.
     */
    @Override
    public void onClick(View v) {
        String packageName = "";
        String appName = "";
        switch (v.getId()) {
            case R.id.ivVideoShareWhatsApp: {
                packageName = getResources().getString(R.string.whatsapp_package);
                appName = getResources().getString(R.string.whatsapp);
                shareVideo(packageName, appName);
            }
            break;

            case R.id.ivVideoShareFb: {
                packageName = getResources().getString(R.string.facebook_package);
                appName = getResources().getString(R.string.facebook);
                shareVideo(packageName, appName);
            }
            break;

            case R.id.ivVideoShareInsta: {
                packageName = getResources().getString(R.string.instagram_package);
                appName = getResources().getString(R.string.instagram);
                shareVideo(packageName, appName);
            }
            break;

            case R.id.ivVideoShareYoutube: {
                packageName = getResources().getString(R.string.youtube_package);
                appName = getResources().getString(R.string.youtube);
                shareVideo(packageName, appName);
            }
            break;

            case R.id.ivVideoShareTikTok: {
                packageName = getResources().getString(R.string.tiktok_package);
                appName = getResources().getString(R.string.tiktok);
                shareVideo(packageName, appName);
            }
            break;


            case R.id.ivVideoShareMore: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");

                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_free_) + getString(R.string.app_full_name) + " at here : " + "https://play.google.com/store/apps/details?id=" + getPackageName());
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), new File(videoPath)));

                startActivity(Intent.createChooser(intent, "Share video via"));
            }
            break;

            case R.id.ivIconBackFromMyCreation: {
                onBackPressed();
            }
            break;
        }
    }

    /**
     * Marks completion, then advances; after the last clip playback wraps to the first.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        playbackCompleted = true;
        playNext();
    }

    /**
     * Refits the surface to the new screen size using the dimensions stored by onPrepared. It is
     * skipped until a video has reported a nonzero size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            this.videoSurface.resize(PlayerGestureListener.getScreenWidth(this), PlayerGestureListener.getScreenHeight(this), this.videoWidth, this.videoHeight, this.aspectRatio);
        }
    }

    /**
     * The font factory is applied before super.onCreate. requestWindowFeature has to come before
     * setContentView. The empty VmPolicy replaces any VM policy set earlier. After the scan
     * broadcast, views are bound, data loaded and ads set up, and listeners are added only when
     * videos exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FontHelper.applyFontFactory(this);
        super.onCreate(savedInstanceState);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.player_activity_video_player);
        try {
            MyApplication.getInstance().reloadGalleryImages();

            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                // Asks the media scanner to index the output folder, so the MediaStore query
                // in scanVideos can find it.
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(FileUtils.outputDir));

            } else {
                intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + FileUtils.outputDir));
            }

            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears the app-wide processing flags and the current file path held on MyApplication.
        MyApplication.isVideoProcessing = false;
        MyApplication.isAudioProcessing = false;
        MyApplication.isCropping = false;
        MyApplication.currentFilePath = "";

        bindViews();
        loadVideoData();
        setupAds();

        if (this.videoList.size() > 0) {
            setupListeners();
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Pauses only when the screen is no longer interactive, and sets the play icon to match;
     * surfaceDestroyed handles pausing when the surface goes away.
     */
    @Override
    protected void onPause() {
        super.onPause();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // true if the device is in interactive state.
            isScreenOn = pm.isInteractive();
        } else {
            // If using older API, this method is deprecated, but still works
            isScreenOn = pm.isScreenOn();
        }

        if (!isScreenOn && mediaPlayer != null) {
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.icon_play_player);
        }
    }

    /**
     * Hides the loading view, records the video size and locks the orientation: 1920x1080 gives
     * sensor landscape, while 1080x1920 and square 1080x1080 give portrait. It then starts
     * playback and registers for completion.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingView.setVisibility(View.GONE);
        videoSurface.setVisibility(View.VISIBLE);
        playbackCompleted = false;

        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();

        if (videoWidth > videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(this);

        boolean isSavedPositionAvailable = (videos != null & videos.size() > 0);
        if (isSavedPositionAvailable) {
            long pos = PlaybackHistory.getProgress(this, videos.get(videoIndex).getId() + "");
            DebugLog.logInfo("vieoLastPlayTrack", ":" + PlaybackHistory.getLastTrack(this));
            // A stored position counts only when it is neither -1 nor 0 and the clip lasts at
            // least 1000 ms.
            if (pos != -1 && pos != 0 && mediaPlayer.getDuration() >= 1000) {
                PlaybackHistory.getLastTrack(this);
            }
        }

        MediaPlayer.TrackInfo[] trafInfo = mediaPlayer.getTrackInfo();
        for (int i = 0; i < trafInfo.length; i++) {
            trafInfo[i].getTrackType();
        }
    }

    /**
     * Every resume pauses the player and shows the play button with the play icon, so the user
     * must tap to continue. On the first resume no player exists yet, and the exception is caught
     * and printed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.icon_play_player);

            if (playPauseButton.getVisibility() == View.GONE) {
                playPauseButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity consumes no touches itself; taps are handled by the container's touch listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Fits the surface to the container at "100%" and updates the pan/zoom limits. The guard uses
     * the size stored by onPrepared, so events before the first onPrepared are skipped.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (videoHeight > 0 && videoWidth > 0) {
            videoSurface.resize(
                    videoContainer.getWidth(),
                    videoContainer.getHeight(),
                    mediaPlayer.getVideoWidth(),
                    mediaPlayer.getVideoHeight(),
                    "100%"
            );

            videoSurface.updateLimits(
                    mediaPlayer.getVideoWidth(),
                    mediaPlayer.getVideoHeight()
            );
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The first creation builds the player. Later creations, after returning to the screen, reuse
     * the paused player and only reattach its display.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer == null) {
            startPlayback();
            DebugLog.logInfo("SURFACE_", "SURFACE_");
        }

        mediaPlayer.setDisplay(videoSurface.getHolder());
    }

    /**
     * Keeps the player but pauses it and detaches the display, so a later surfaceCreated can
     * reattach it without preparing again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.setDisplay(null);
        }
    }
}
