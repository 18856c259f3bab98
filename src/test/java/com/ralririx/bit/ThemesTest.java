/*
 * Robolectric tests that drive the theme screens against the local content server and check what
 * they show, store, download and send to Unity. setUp starts a server on a free port and resets
 * the theme statics and the recorded Unity messages, because tests share one JVM. It then starts
 * the Unity host before any screen. Helpers build screens through their full lifecycle, lay them
 * out while running the main looper until a list shows the expected number of rows, and run the
 * download service from the intent a screen recorded. Screens are started by hand from the intents
 * Robolectric records, since Robolectric starts no activity or service itself.
 */
package com.ralririx.bit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralririx.bit.activity.AnyCategoryActivity;
import com.ralririx.bit.activity.MainActivity;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.service.TheameDownloadService;
import com.ralririx.bit.support.AppFiles;
import com.ralririx.bit.support.PrefsHelper;
import com.ralririx.bit.support.SharedState;
import com.ralririx.bit.view.DonutProgressWithRoundVal;
import com.root.bridge.AndroidPluginClass;
import com.root.bridge.ApiUrls;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ralririx.bit.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Themes: browse online and from the cache, a category's screen, download with progress, apply. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    /**
     * The media the content server hands out; downloaded files are compared against these by
     * length or byte for byte.
     */
    private static final File MEDIA = new File("stubs/server/data/media");
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The folder the app writes theme songs and bundles into; tests seed it with a partial file or
     * an earlier download and read results back from it.
     */
    private final File themeDir = new File(new AppFiles().getTheamSongDirectory());
    private HttpServer server;
    /**
     * The device's original active network, saved on the first online() call so that online(true)
     * can bring it back after going offline.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and a new base URL, so nothing fetched or registered in
        // one test carries into the next.
        server = TestHost.startContentServer();
        // a fresh process: the theme statics as they start
        MyApplication.isFirstLaunchApp = true;
        // The shared theme queue and item list start empty, so assertions on their size or first
        // entry see only this test's taps.
        SharedState.themeProgress.clear();
        SharedState.themeItems.clear();
        SharedState.themeIndex = 0;
        AndroidPluginClass.isChangeThemeLive = false;
        UnityPlayer.sentMessages.clear();
        TestHost.startUnityHost();
    }

    @After
    public void tearDown() {
        // A delay of zero closes the server at once; one test stops it early to make downloads
        // fail, and a second stop does nothing harmful here.
        server.stop(0);
    }

    /** The screen's category strip or theme grid, laid out, once it shows rows rows. */
    private static RecyclerView list(Activity screen, int id, int rows) throws Exception {
        // Robolectric never lays out a window by itself, and a RecyclerView only creates child
        // rows during layout. Each poll therefore measures and lays out the decor at 480 by 1600
        // px before counting the rows. The wait needs an exact count and fails after ten seconds.
        View root = screen.getWindow().getDecorView();
        waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 1600);
            return ((RecyclerView) root.findViewById(id)).getChildCount() == rows;
        });
        return root.findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void online(boolean on) {
        // Setting the active network to null makes the connectivity check report offline, which
        // sends the app to its cache or its retry view.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    private static MainActivity home() {
        // setup() runs create, start, resume and visible, so the screen's lists begin loading at
        // once.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The category screen a tap on the home strip's row opens. */
    private static AnyCategoryActivity openCategory(int row) throws Exception {
        MainActivity home = home();
        list(home, R.id.id_rv_categories, 3).getChildAt(row).performClick();
        // The tap must close the home screen. The intent it started is then used to build the
        // category screen, because Robolectric only records it.
        assertTrue(home.isFinishing());
        return Robolectric.buildActivity(AnyCategoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The system runs the download service the page started. */
    private TheameDownloadService runDownloadService() {
        // Takes the start-service intent the tapped card recorded, then runs create and
        // startCommand with flags 0 and start id 1, as the system would.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(TheameDownloadService.class, started).create().startCommand(0, 1).get();
    }

    private static String next(Activity screen) {
        // Reading the intent removes it from the queue, so a later call sees only activities
        // started after this one; null means none was started.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void browseLoadsOnlineAndThenFromTheCache() throws Exception {
        // The first home screen loads online, which fills the cache. The second, built while
        // offline, must show the same three categories and two themes from that cache.
        RecyclerView strip = list(home(), R.id.id_rv_categories, 3);
        assertEquals("Love", text(strip.getChildAt(1), R.id.id_title));

        online(false);
        MainActivity home = home();
        assertEquals("Birthday", text(list(home, R.id.id_rv_categories, 3).getChildAt(2), R.id.id_title));
        RecyclerView grid = list(home, R.id.id_rv_container, 2);
        assertEquals("Rose Hearts", text(grid.getChildAt(0), R.id.tv_song_name));
        assertEquals("Party Lights", text(grid.getChildAt(1), R.id.tv_song_name));
    }

    @Test
    public void offlineWithoutCacheOffersRetryAndPullStopsTheSpinner() throws Exception {
        // With no network and nothing cached, only the retry view appears. Tapping Retry after
        // going back online loads the two themes.
        online(false);
        MainActivity home = home();
        waitFor(() -> home.findViewById(R.id.llRetry).getVisibility() == View.VISIBLE);
        online(true);
        home.findViewById(R.id.btnRetry).performClick();
        list(home, R.id.id_rv_container, 2);

        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);
        // A drag at x 100 from y 0 through 200 to 500, then released, is long enough to start the
        // refresh spinner.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}})
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        assertTrue(swipe.isRefreshing());
        // the spinner's settle animation calls the page's listener; the host runs no view animation
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertFalse(swipe.isRefreshing());
        // The refresh stops the spinner and reloads the same two themes without duplicating them.
        assertEquals(2, list(home, R.id.id_rv_container, 2).getAdapter().getItemCount());
    }

    @Test
    public void categoryScreenShowsItsThemesAndLeavesByUpOrBack() throws Exception {
        AnyCategoryActivity screen = openCategory(1);
        assertEquals("Love", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView grid = list(screen, R.id.id_rv_container, 2);
        assertEquals("Sweet Memories", text(grid.getChildAt(1), R.id.tv_song_name));

        // The up arrow returns to the home screen and closes this one. The last-category
        // preference then holds Trending, not Love.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), next(screen));
        assertTrue(screen.isFinishing());
        assertEquals("Trending", PrefsHelper.create(screen).getString("pref_key_last_cat", ""));

        AnyCategoryActivity live = openCategory(2);
        // While a live theme change is pending, back starts no screen. It clears the flag and
        // sends the two Unity messages in this order: empty song, then back to the theme selector.
        AndroidPluginClass.isChangeThemeLive = true;
        live.onBackPressed();
        assertNull(next(live));
        assertFalse(AndroidPluginClass.isChangeThemeLive);
        assertEquals(Arrays.asList("SelectMusic|GetNullSong|", "SelectImage|BackThemeSelector|"), UnityPlayer.sentMessages);

        AnyCategoryActivity liveUp = openCategory(1); // the up arrow, too, leaves a live change to Unity
        AndroidPluginClass.isChangeThemeLive = true;
        shadowOf(liveUp).clickMenuItem(android.R.id.home);
        assertNull(next(liveUp));
        assertTrue(liveUp.isFinishing());
    }

    @Test
    public void theThemesPageComesBackOnceWhenTheSystemRecreatesAScreen() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        list(home.get(), R.id.id_rv_categories, 3);
        // The recreated screen must load the category strip again and show Love in the same place.
        home.recreate(); // a rotation
        RecyclerView strip = list(home.get(), R.id.id_rv_categories, 3);
        assertEquals("Love", text(strip.getChildAt(1), R.id.id_title));

        strip.getChildAt(1).performClick();
        ActivityController<AnyCategoryActivity> love = Robolectric.buildActivity(AnyCategoryActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        love.recreate();
        // Exactly one child in the themes frame shows the page was added once, not again on top of
        // the one the system restored.
        assertEquals(1, ((ViewGroup) love.get().findViewById(R.id.flThemes)).getChildCount());
        assertEquals("Sweet Memories", text(list(love.get(), R.id.id_rv_container, 2).getChildAt(1), R.id.tv_song_name));
    }

    @Test
    public void aThemeNeedingAnOlderVersionThanTheAppDownloadsWithoutAnUpdatePrompt() throws Exception {
        // Versions are compared part by part: 0 equals 0, then 10 is more than 9. So version 0.10
        // satisfies a theme needing 0.9 and no update prompt appears, although 0.10 is less than
        // 0.9 as a decimal.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.10";
        MyApplication.isInitialized = false;
        RecyclerView grid = list(openCategory(1), R.id.id_rv_container, 2);
        grid.getChildAt(1).findViewById(R.id.id_list_download).performClick(); // Sweet Memories needs 0.9
        assertNull(ShadowDialog.getLatestDialog());
        // The tap queued the Sweet Memories bundle as the first download entry.
        assertEquals("memories.unity3d", SharedState.themeProgress.get(0).name);
    }

    @Test
    public void stoppingTheDownloadServiceWhileItWaitsEndsOnlyItsWorker() throws Exception {
        // The worker must end once the service is destroyed while it sleeps.
        assertTrue(TestHost.destroyWhileWaitingEndsWorker(TheameDownloadService.class));
    }

    @Test
    public void downloadShowsProgressThenTheDownloadedCard() throws Exception {
        RecyclerView grid = list(home(), R.id.id_rv_container, 2);
        grid.getChildAt(0).findViewById(R.id.id_list_download).performClick();
        TheameDownloadService service = runDownloadService();
        // An empty progress queue means the download has finished.
        waitFor(() -> SharedState.themeProgress.isEmpty());

        View card = grid.getChildAt(0);
        // The finished card shows full progress and hides its download panel. Its player tag is
        // "1".
        assertEquals(100, ((DonutProgressWithRoundVal) card.findViewById(R.id.donut_progress)).getProgress());
        assertEquals(View.GONE, card.findViewById(R.id.rlDownloadTheme).getVisibility());
        assertEquals("1", card.findViewById(R.id.videoplayer).getTag());
        // Both the song and the bundle are saved under the theme's own file names, at the lengths
        // of the media the server holds.
        assertEquals(new File(MEDIA, "tone.mp3").length(), new File(themeDir, "rose_song.mp3").length());
        assertEquals(new File(MEDIA, "bundle.bin").length(), new File(themeDir, "rose.unity3d").length());
        // Finished bundles are recorded by name in brackets in one preference string.
        assertTrue(PrefsHelper.create(app).getString("pref_key_download_done", "").contains("[rose.unity3d]"));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(SharedState.themeItems.isEmpty());

        // Once the first download is done, a tap on a second theme is queued at once instead of
        // meeting the wait message.
        grid.getChildAt(1).findViewById(R.id.id_list_download).performClick();
        assertEquals("party.unity3d", SharedState.themeProgress.get(0).name);
    }

    @Test
    public void oneDownloadAtATimeAPartFileResumesAndAFailureResetsTheCard() throws Exception {
        MainActivity home = home();
        RecyclerView grid = list(home, R.id.id_rv_container, 2);
        byte[] tone = Files.readAllBytes(new File(MEDIA, "tone.mp3").toPath());
        // A partial song of the first 1000 bytes is left in place; the download must resume it
        // into the full file.
        Files.write(new File(themeDir, "rose_song.mp3").toPath(), Arrays.copyOf(tone, 1000));
        grid.getChildAt(0).findViewById(R.id.id_list_download).performClick();
        // The second tap, made while the first download is queued, is refused with the wait toast
        // and queues nothing.
        grid.getChildAt(1).findViewById(R.id.id_list_download).performClick();
        assertEquals("Please Wait.", ShadowToast.getTextOfLatestToast());
        TheameDownloadService service = runDownloadService();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertArrayEquals(tone, Files.readAllBytes(new File(themeDir, "rose_song.mp3").toPath()));

        // With the server gone, the next download fails.
        server.stop(0);
        grid.getChildAt(1).findViewById(R.id.id_list_download).performClick();
        View card = list(home, R.id.id_rv_container, 2).getChildAt(1);
        // While queued, the card hides its download button.
        assertEquals(View.GONE, card.findViewById(R.id.id_list_download).getVisibility());
        runDownloadService();
        // A failure empties both the queue and the item list, restores the button, hides the
        // progress ring, and lets the same theme be queued again as the only entry.
        waitFor(() -> SharedState.themeProgress.isEmpty() && SharedState.themeItems.isEmpty());
        assertEquals(View.VISIBLE, card.findViewById(R.id.id_list_download).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.donut_progress).getVisibility());
        card.findViewById(R.id.id_list_download).performClick();
        assertEquals(1, SharedState.themeProgress.size());
    }

    @Test
    public void applySendsTheThemeToUnityAndANewerThemeAsksForAnUpdate() throws Exception {
        List<String> launched = new ArrayList<>();
        // Records each launch request body and replies 200; a length of -1 means the reply has no
        // body.
        server.createContext("/master/api/v1/themeLaunch", x -> {
            launched.add(new String(x.getRequestBody().readAllBytes()));
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        // Party Lights downloaded earlier
        Files.copy(new File(MEDIA, "tone.mp3").toPath(), new File(themeDir, "party_song.mp3").toPath());
        // Files.copy throws if the target exists; the theme folder is expected to have no Party
        // Lights files yet.
        Files.copy(new File(MEDIA, "bundle.bin").toPath(), new File(themeDir, "party.unity3d").toPath());
        AnyCategoryActivity screen = openCategory(2);
        RecyclerView grid = list(screen, R.id.id_rv_container, 3);

        // The third theme needs a newer app, so a tap shows the update prompt and queues nothing.
        grid.getChildAt(2).findViewById(R.id.videoplayer).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Update Application to use this theme.", text(prompt.getWindow().getDecorView(), android.R.id.message));
        assertTrue(SharedState.themeProgress.isEmpty());
        // no store app on this device, a browser: Update opens the store's web page
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // While activity checking is on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. Only the store web page, resolved to the browser registered
        // above, can open here. Checking is turned off again afterward.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !prompt.isShowing());
        assertEquals(web.getData(), shadowOf(screen).getNextStartedActivity().getData());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Applying the downloaded Party Lights sends one AssetBundle message holding the theme
        // name, the bundle and song paths and fixed values, then closes the screen.
        grid.getChildAt(0).findViewById(R.id.videoplayer).performClick();
        String dir = themeDir.getAbsolutePath() + File.separator;
        assertEquals(Arrays.asList("AssetBundle|DownloadAssetBundle|PartyLights?" + dir + "party.unity3d?6?1280?720?0?" + dir + "party_song.mp3"),
                UnityPlayer.sentMessages);
        assertTrue(screen.isFinishing());
        // The launch report arrives on the server's own thread, so the test waits for the category
        // body rather than checking once.
        waitFor(() -> launched.contains(ApiUrls.REQ_CAT + "=201"));
    }
}
