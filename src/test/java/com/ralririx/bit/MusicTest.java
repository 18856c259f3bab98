/*
 * Drives the music picker end to end against a local content server, a fake MediaStore,
 * Robolectric's media player and the ffmpeg command line, checking the files written and the
 * messages sent to the engine. Each test starts from setUp, which resets the static music state,
 * installs the store and starts the Unity host. The private helpers open the picker, force a tab's
 * RecyclerView through layout until it holds the expected number of rows, press the toolbar's done
 * action and run a download service from the start request the picker recorded. Results are read
 * back from the app folder on external storage and from UnityPlayer.sentMessages.
 */
package com.ralririx.bit;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralririx.bit.activity.LocalMusicPagerActivity;
import com.ralririx.bit.activity.OnlineMusicActivity;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.audio.OnlineMusicLoader;
import com.ralririx.bit.download.model.DownloadItem;
import com.ralririx.bit.service.FileDownloadService;
import com.ralririx.bit.support.SharedState;
import com.ralririx.bit.view.DonutProgressWithRoundVal;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ralririx.bit.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Music: online sounds, download a sound, choose one, songs on the device trimmed by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Started fresh for each test and stopped in tearDown; some tests stop it early so that later
     * loads find no server.
     */
    private HttpServer server;
    /**
     * Folder on external storage where downloads land under ffpaudio/<category> and the chosen
     * song is copied or trimmed to ffpTempAud/temp.mp3.
     */
    private File appDir;

    /**
     * Static fields can keep values from an earlier test in the same JVM, so each one the music
     * screens read is put back to its starting value before the host starts.
     */
    @Before
    public void setUp() throws Exception {
        server = TestHost.startContentServer();
        // the music statics as a new process has them
        MyApplication.isFirstSongTabLoad = true;
        OnlineMusicLoader.categoryIds.clear();
        SharedState.clipInfos.clear();
        SharedState.clipSources.clear();
        SharedState.clipIndex = 0;
        OnlineMusicActivity.selectedPath = "";
        OnlineMusicActivity.selectedPosition = -1;
        UnityPlayer.sentMessages.clear();
        appDir = new File(Environment.getExternalStorageDirectory(), MyApplication.appFolderName);
        // the host: a MediaStore, and a device's player (a call in the wrong state is an error, not a crash)
        FakeMediaStore.install();
        // Every MediaPlayer created from now on emulates a device: a call made in the wrong state
        // reports an error instead of throwing out of the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        TestHost.startUnityHost();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Registers a 3000 ms duration with no preparation delay under the file's path; without it the
     * shadow player cannot prepare that file.
     */
    private static void playable(File file) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * setup() runs create, start and resume, but the tabs only appear once the category list has
     * loaded in the background, so the picker is returned only after the first tab exists.
     */
    private static OnlineMusicActivity openPicker() throws Exception {
        OnlineMusicActivity picker = Robolectric.buildActivity(OnlineMusicActivity.class).setup().get();
        waitFor(() -> ((TabLayout) picker.findViewById(R.id.tab_layout)).getTabCount() > 0);
        return picker;
    }

    /** Row i of tab index, once the tab lists rows rows. */
    private static View row(FragmentActivity picker, int index, int rows, int i) throws Exception {
        ((ViewPager) picker.findViewById(R.id.viewpager)).setCurrentItem(index);
        // A one-slot array lets the polling lambda hand the list it found back out, since a lambda
        // can only capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; the
            // lookup is repeated on each poll because the page may not exist yet.
            list[0] = picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index)
                    .getView().findViewById(R.id.rv_recycler_view);
            // Nothing lays views out in a Robolectric test, so the list is measured and laid out
            // at 480 by 800 by hand; without this it creates no child rows and the count stays 0.
            list[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list[0].layout(0, 0, 480, 800);
            // Waits for the exact row count, e.g. 2 for the Happy tab at index 1, so a list still
            // loading is never read.
            return list[0].getChildCount() == rows;
        });
        return list[0].getChildAt(i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Pending main-thread work runs first so the toolbar menu exists; the click goes to the done
     * item's action view, not to a menu selection.
     */
    private static void done(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_done).getActionView().performClick();
    }

    /** The system starting the service the download tap asked for. */
    private static FileDownloadService startDownloadService() throws Exception {
        // Robolectric only records startService calls, so the test waits for the recorded intent,
        // takes it and runs create and onStartCommand (flags 0, start id 1) itself.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(FileDownloadService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void onlineSoundsListServerCategoriesAndTheBundledSongAlsoOffline() throws Exception {
        // The server is stopped at the end of the first run, so the second run passes only if the
        // tabs and rows come back from what the first run saved.
        for (int run = 0; run < 2; run++) { // the second run offline, from the cached lists
            OnlineMusicActivity picker = openPicker();
            TabLayout tabs = picker.findViewById(R.id.tab_layout);
            // Tab 0 holds the bundled song; tabs 1 and 2 are the server's two categories, in the
            // server's order.
            assertEquals(3, tabs.getTabCount());
            assertEquals("Happy", tabs.getTabAt(1).getText());
            assertEquals("Calm", tabs.getTabAt(2).getText());
            assertEquals("default_song.mp3", text(row(picker, 0, 1, 0), R.id.cb_music));
            // The bundled song must already be copied into the app's private files folder, not
            // just listed.
            assertTrue(new File(picker.getFilesDir(), "default_song.mp3").length() > 0);
            assertEquals("Cheer.mp3", text(row(picker, 1, 2, 1), R.id.tv_download_name));
            server.stop(0);
        }
    }

    @Test
    public void aDownloadedSoundLandsInItsCategoryAndIsChosenWithDone() throws Exception {
        OnlineMusicActivity picker = openPicker();
        row(picker, 1, 2, 0).findViewById(R.id.iv_dowload).performClick();
        FileDownloadService service = startDownloadService();

        waitFor(() -> row(picker, 1, 2, 0).findViewById(R.id.cb_music).getVisibility() == View.VISIBLE);
        View row = row(picker, 1, 2, 0);
        assertEquals(View.GONE, row.findViewById(R.id.ll_download).getVisibility());
        assertEquals(100, ((DonutProgressWithRoundVal) row.findViewById(R.id.donut_progress)).getProgress());
        File sound = new File(appDir, "ffpaudio/Happy/Birthday.mp3");
        assertTrue(sound.length() > 0);
        // The service has to call stopSelf once its queue is empty, not stay running.
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        // The downloaded file must be playable, because ticking a row starts a preview before done
        // is pressed.
        playable(sound);
        row.findViewById(R.id.cb_music).performClick();
        done(picker);
        assertEquals(Arrays.asList("SelectMusic|GetSelectedMusicPath|" + sound, "SelectImage|BackThemeSelector|"),
                UnityPlayer.sentMessages);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aFailedDownloadLeavesNothingQueuedSoTheRowCanBeTriedAgain() throws Exception {
        OnlineMusicActivity picker = openPicker();
        row(picker, 1, 2, 1).findViewById(R.id.iv_dowload).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        server.stop(0);
        FileDownloadService service = startDownloadService();

        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(SharedState.clipSources.isEmpty());
        assertFalse(new File(appDir, "ffpaudio/Happy/Cheer.mp3").exists());
    }

    @Test
    public void theSystemStoppingTheDownloadServiceLeavesTheAppAndTheSoundStillQueued() throws Exception {
        OnlineMusicActivity picker = openPicker();
        row(picker, 1, 2, 0).findViewById(R.id.iv_dowload).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<FileDownloadService> stopped = Robolectric.buildService(FileDownloadService.class, intent).create().startCommand(0, 1);
        Thread.sleep(500); // its worker waits for its next round
        stopped.destroy();

        Robolectric.buildService(FileDownloadService.class, intent).create().startCommand(0, 1); // started again, as sticky
        waitFor(() -> row(picker, 1, 2, 0).findViewById(R.id.cb_music).getVisibility() == View.VISIBLE);
        assertTrue(new File(appDir, "ffpaudio/Happy/Birthday.mp3").length() > 0);
    }

    @Test
    public void aChangedCategoryListListsEachCategorysOwnSounds() throws Exception {
        openPicker(); // a visit that saves the category list
        MyApplication.isFirstSongTabLoad = true; // the next process
        byte[][] answer = {null};
        server.createContext("/master/api/v1/soundCategories", x -> {
            x.getRequestBody().readAllBytes();
            // A length of -1 tells HttpExchange that no body follows, which matches sending
            // nothing for the 503 answer.
            x.sendResponseHeaders(answer[0] == null ? 503 : 200, answer[0] == null ? -1 : answer[0].length);
            if (answer[0] != null) x.getResponseBody().write(answer[0]);
            x.close();
        });
        openPicker(); // no answer: the saved list
        answer[0] = ("{\"data\": [{\"Sound_Category_Id\": \"2\", \"Category_Name\": \"Calm\"},"
                + "{\"Sound_Category_Id\": \"1\", \"Category_Name\": \"Happy\"}]}").getBytes();
        OnlineMusicActivity picker = openPicker(); // the server's changed list
        // Calm, id 2, is now tab 1, and its second row must be Rain.mp3, not Happy's Cheer.mp3:
        // each tab loads the sounds of its own category id, not of its position.
        assertEquals("Calm", ((TabLayout) picker.findViewById(R.id.tab_layout)).getTabAt(1).getText());
        assertEquals("Rain.mp3", text(row(picker, 1, 2, 1), R.id.tv_download_name));
    }

    @Test
    public void theSoundListsComeBackWhenTheScreenIsRecreated() throws Exception {
        ActivityController<OnlineMusicActivity> controller = Robolectric.buildActivity(OnlineMusicActivity.class).setup();
        waitFor(() -> ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabCount() > 0);
        // The Happy tab's rows are waited for first, so the lists are loaded before the activity
        // is recreated.
        row(controller.get(), 1, 2, 1);
        controller.recreate(); // e.g. the device turned
        OnlineMusicActivity picker = controller.get();
        waitFor(() -> ((TabLayout) picker.findViewById(R.id.tab_layout)).getTabCount() > 0);
        assertEquals("default_song.mp3", text(row(picker, 0, 1, 0), R.id.cb_music));
        assertEquals("Cheer.mp3", text(row(picker, 1, 2, 1), R.id.tv_download_name));
    }

    @Test
    public void tickingTheBundledSongPreviewsItAndDoneSendsACopy() throws Exception {
        OnlineMusicActivity picker = openPicker();
        View row = row(picker, 0, 1, 0);
        done(picker); // nothing ticked
        assertEquals("Must select audio", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("SelectImage|BackThemeSelector|"), UnityPlayer.sentMessages);
        assertFalse(picker.isFinishing());

        File song = new File(picker.getFilesDir(), "default_song.mp3");
        playable(song);
        row.findViewById(R.id.cb_music).performClick();
        waitFor(() -> OnlineMusicActivity.mediaPlayer.isPlaying());
        done(picker);
        waitFor(picker::isFinishing);
        File copy = new File(appDir, "ffpTempAud/temp.mp3");
        assertEquals(song.length(), copy.length());
        assertTrue(UnityPlayer.sentMessages.contains("SelectMusic|GetSelectedMusicPath|" + copy));
    }

    /**
     * Generates a 3 second sine tone with the ffmpeg command, so ffmpeg must be on the PATH and
     * exit with 0. The tone is then registered in the fake store and with the shadow player.
     */
    private static void tone(FakeMediaStore store, String folder) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/song.mp3");
        file.getParentFile().mkdirs();
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=3",
                "-y", file.getAbsolutePath()).inheritIO().start().waitFor());
        store.add("audio", file, 0);
        playable(file);
    }

    private static void drag(View bar, float from, float to) {
        // The touch is placed on the bar's vertical middle; every event uses time 0 and meta state
        // 0.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void aSongOnTheDeviceWithAChosenRangeIsTrimmedByFfmpeg() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        tone(store, "Music");
        tone(store, "Ringtones");
        OnlineMusicActivity picker = openPicker();
        picker.findViewById(R.id.ll_from_storage).performClick();
        Intent open = shadowOf(picker).getNextStartedActivityForResult().intent;
        ActivityController<LocalMusicPagerActivity> local = Robolectric.buildActivity(LocalMusicPagerActivity.class, open).setup();
        LocalMusicPagerActivity songs = local.get();
        waitFor(() -> ((TabLayout) songs.findViewById(R.id.tab_layout)).getTabCount() == 2);
        waitFor(() -> text(songs.getWindow().getDecorView(), R.id.music).equals("song"));

        ImageView play = songs.findViewById(R.id.img_play_music);
        songs.findViewById(R.id.btn_play_music).performClick();
        assertEquals(R.drawable.icon_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        songs.findViewById(R.id.btn_play_music).performClick();
        assertEquals(R.drawable.icon_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        View bar = songs.findViewById(R.id.music_controller_view);
        drag(bar, bar.getWidth() - 1, bar.getWidth() * 0.7f); // the end handle
        drag(bar, bar.getHeight() * 1.3f, bar.getWidth() * 0.4f); // the start handle
        done(songs);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(songs).getResultCode());
        Intent result = shadowOf(songs).getResultIntent();
        DownloadItem song = result.getParcelableExtra("AUDIO_RES");
        assertTrue(song.getStart() > 0 && song.getLength() > 0 && song.getStart() + song.getLength() < 3000);
        // The local screen is closed before its result is delivered, in the order the system uses
        // when returning to the picker.
        local.pause().stop().destroy();

        shadowOf(picker).receiveResult(open, Activity.RESULT_FIRST_USER, result);
        waitFor(picker::isFinishing);
        File trimmed = new File(appDir, "ffpTempAud/temp.mp3");
        assertEquals(Arrays.asList("SelectMusic|GetSelectedMusicPath|" + trimmed), UnityPlayer.sentMessages);
        assertTrue(trimmed.length() > 0 && trimmed.length() < new File(song.getLocalPath()).length());
    }

    @Test
    public void aSongFfmpegCannotTrimIsNotSentAndThePickerStays() throws Exception {
        OnlineMusicActivity picker = openPicker();
        File damaged = new File(Environment.getExternalStorageDirectory(), "Music/damaged.mp3");
        damaged.getParentFile().mkdirs();
        Files.write(damaged.toPath(), "no sound in here".getBytes());
        DownloadItem song = new DownloadItem();
        song.setLocalPath(damaged.getAbsolutePath());
        song.setEnd(2000);
        picker.findViewById(R.id.ll_from_storage).performClick();
        Intent open = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(open, Activity.RESULT_FIRST_USER, new Intent().putExtra("AUDIO_RES", song));

        waitFor(() -> "The song could not be trimmed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void leavingTheSongsOnTheDeviceWhileTheyAreStillScannedClosesTheScreen() throws Exception {
        tone(FakeMediaStore.install(), "Music");
        List<Runnable> scan = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scan::add);
        ActivityController<LocalMusicPagerActivity> local = Robolectric.buildActivity(LocalMusicPagerActivity.class).setup();
        local.pause().stop().destroy();
        scan.forEach(Runnable::run); // the scan ends after the screen has closed
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(local.get().isDestroyed());
    }

    @Test
    public void songsOnTheDevicePlayedInTurnShareOnePlayerWatch() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        tone(store, "Music");
        tone(store, "Ringtones");
        ActivityController<LocalMusicPagerActivity> local = Robolectric.buildActivity(LocalMusicPagerActivity.class).setup();
        LocalMusicPagerActivity songs = local.get();
        waitFor(() -> text(songs.getWindow().getDecorView(), R.id.music).equals("song"));
        for (int page : new int[]{1, 0, 1}) { // each song played in turn
            row(songs, page, 1, 0).findViewById(R.id.cb_music).performClick();
        }
        assertEquals(1, watches());
        local.pause().stop().destroy();
        assertEquals(0, watches());
    }

    /** Live threads running the local song screen's player watch. */
    private static long watches() {
        // A thread counts when it is alive and any frame on its stack belongs to a class nested in
        // LocalMusicPagerActivity, which is what the "$" prefix matches.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().isAlive() && Arrays.stream(e.getValue())
                .anyMatch(f -> f.getClassName().startsWith(LocalMusicPagerActivity.class.getName() + "$"))).count();
    }
}
