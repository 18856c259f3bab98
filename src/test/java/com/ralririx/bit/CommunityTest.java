/*
 * Robolectric tests of the video community screen against a local HTTP content server started
 * before each test. They cover loading the list online, after a retry, offline from the cache, and
 * when one entry is malformed. They also cover a download run through a service built by hand from
 * the intent the screen queues, and sharing and playing a finished file. setUp clears the app's
 * static queues and first-load flag so no test sees another's state. tearDown stops the server and
 * restores the theme index.
 */
package com.ralririx.bit;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralririx.bit.activity.MyCreationPlayer;
import com.ralririx.bit.activity.VideoCommunityActivity;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.service.VideoDownloadService;
import com.ralririx.bit.support.AppFiles;
import com.ralririx.bit.support.SharedState;
import com.ralririx.bit.view.DonutProgressWithRoundVal;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ralririx.bit.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Video community: the online list, a download with progress, play and share. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * A finished download must be exactly as long as this file.
     */
    private static final File CLIP = new File("stubs/server/data/media/clip.mp4");
    private HttpServer server;
    /**
     * The network seen on the first call, kept so that going back online restores that same
     * object.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        // Started before the screen opens, because opening it requests the list.
        server = TestHost.startContentServer();
        // a fresh process: the list not yet fetched, nothing queued
        MyApplication.isFirstVideoListLoad = true;
        SharedState.clipItems.clear();
        SharedState.videoTasks.clear();
        SharedState.clipItemIndex = 0;
        TestHost.startUnityHost();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // One test sets themeIndex to 1, so it is put back for the others.
        SharedState.themeIndex = 0;
    }

    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the first call captures the active network; a later call made while offline would
        // capture null.
        if (network == null) network = cm.getActiveNetworkInfo();
        // A null active network is how the tests simulate being offline.
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Opens the screen as the engine would, waits for the load and checks it shows rows cards. */
    private static VideoCommunityActivity open(int rows) throws Exception {
        // After the loading layout hides, the list is laid out so its child count equals the
        // number of cards bound.
        VideoCommunityActivity screen = Robolectric.buildActivity(VideoCommunityActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.rl_load_video_vc).getVisibility() == View.GONE);
        assertEquals(rows, layOut(screen).getChildCount());
        return screen;
    }

    private static RecyclerView layOut(VideoCommunityActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rvAlubmPhotosVc);
        // The list is measured and laid out by hand at 480 by 2000 pixels so it creates its child
        // views. The height is enough for every row these tests expect.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static View card(VideoCommunityActivity screen, int row, int id) {
        // Rows are read by child position, which matches the list position only because all rows
        // fit without scrolling.
        return ((RecyclerView) screen.findViewById(R.id.rvAlubmPhotosVc)).getChildAt(row).findViewById(id);
    }

    private static String text(VideoCommunityActivity screen, int row, int id) {
        return ((TextView) card(screen, row, id)).getText().toString();
    }

    private static VideoDownloadService startQueuedDownload() throws Exception {
        // The download click only records the service start. The test takes that intent, builds
        // the service from it and calls onStartCommand itself, with flags 0 and start id 1.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    @Test
    public void videosLoadOnlineFromTheCacheOfflineAndOnRetry() throws Exception {
        // The first load in this process comes from the server and gives three cards in server
        // order.
        VideoCommunityActivity screen = open(3);
        assertEquals("Sunset", text(screen, 0, R.id.tv_song_name_vc));
        assertEquals("Beach Day", text(screen, 2, R.id.tv_song_name_vc));
        // The third card shows the download count the server gives for that video.
        assertEquals("30", text(screen, 2, R.id.id_txt_downloads_vc));

        online(false); // listed once in this process: the retry layout, then retry when online
        // Offline after one load, the screen shows no cards and the retry layout instead.
        VideoCommunityActivity again = open(0);
        assertEquals(View.VISIBLE, again.findViewById(R.id.llRetry).getVisibility());
        online(true);
        again.findViewById(R.id.btnRetry).performClick();
        // Retry loads in the background, so the test waits until both the retry and the loading
        // layouts have hidden.
        waitFor(() -> again.findViewById(R.id.llRetry).getVisibility() == View.GONE
                && again.findViewById(R.id.rl_load_video_vc).getVisibility() == View.GONE);
        assertEquals(3, layOut(again).getChildCount());

        // With the server down but the network still online, the screen finds nothing and shows
        // its no-video message.
        server.stop(0);
        assertEquals(View.VISIBLE, open(0).findViewById(R.id.tvNoVideoAvailable).getVisibility());
        MyApplication.isFirstVideoListLoad = true; // a new process, offline: the cached list
        online(false);
        // Offline in a fresh process, the same three videos come from the cache; City Walk is the
        // second.
        assertEquals("City Walk", text(open(3), 1, R.id.tv_song_name_vc));
    }

    @Test
    public void aVideoWithoutALikeCountStillListsTheVideosBeforeIt() throws Exception {
        // For this test the list path returns two entries, the second with an empty noOfLikes.
        server.createContext("/master/api/v1/videoList", x -> {
            byte[] list = ("{\"data\": [{\"video_id\": 1, \"episodeName\": \"Sunset\", \"videoUrl\": \"http://127.0.0.1/sunset.mp4\","
                    + " \"videoSize\": \"10\", \"thumbUrl\": \"\", \"noOfLikes\": \"12\"}, {\"video_id\": 2, \"episodeName\": \"New\","
                    + " \"videoUrl\": \"http://127.0.0.1/new.mp4\", \"videoSize\": \"10\", \"thumbUrl\": \"\", \"noOfLikes\": \"\"}]}").getBytes();
            x.sendResponseHeaders(200, list.length);
            x.getResponseBody().write(list);
            x.close();
        });
        // The entry before the bad one still becomes a card, so exactly one row is shown.
        assertEquals("Sunset", text(open(1), 0, R.id.tv_song_name_vc));
    }

    @Test
    public void stoppingTheDownloadServiceWhileItWaitsEndsOnlyItsWorker() throws Exception {
        // TestHost builds the service, stops it while its worker is waiting and reports whether
        // only that worker ended.
        assertTrue(TestHost.destroyWhileWaitingEndsWorker(VideoDownloadService.class));
    }

    @Test
    public void aDownloadShowsProgressThenPlayAndShareAndFreesTheQueue() throws Exception {
        SharedState.themeIndex = 1; // a theme download under way: its queue index is not the video's
        VideoCommunityActivity screen = open(3);
        View download = card(screen, 0, R.id.id_list_download_vc), play = card(screen, 0, R.id.ivPlay_vc);
        // The download starts from the first card, Sunset, whose file is checked below as
        // sunset.mp4.
        download.performClick();
        VideoDownloadService service = startQueuedDownload();

        // The play icon appears when the download completes, so the checks after it see the
        // finished state.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        assertEquals(CLIP.length(), new File(new AppFiles().getVideoCommunityDir(), "sunset.mp4").length());
        // At completion the ring's progress is 100.
        assertEquals(100, ((DonutProgressWithRoundVal) card(screen, 0, R.id.donut_progress_vc)).getProgress());
        assertEquals(View.VISIBLE, card(screen, 0, R.id.id_list_download_share_vc).getVisibility());
        assertEquals(View.GONE, download.getVisibility());
        // The service stops itself once the job is done. The shared queues are checked only after
        // that.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(SharedState.clipItems.isEmpty() && SharedState.videoTasks.isEmpty());
        // The video download must leave the theme index it does not use as it was.
        assertEquals(1, SharedState.themeIndex);

        card(screen, 1, R.id.id_list_download_vc).performClick(); // the next one is taken
        // Once the queue is empty, the next card's click is accepted as a single new task.
        assertEquals(1, SharedState.videoTasks.size());
    }

    @Test
    public void aFailedDownloadShowsTheDownloadIconAgainAndEmptiesTheQueue() throws Exception {
        VideoCommunityActivity screen = open(3);
        View download = card(screen, 1, R.id.id_list_download_vc);
        download.performClick();
        card(screen, 2, R.id.id_list_download_vc).performClick(); // one at a time
        assertEquals("Please Wait.", ShadowToast.getTextOfLatestToast());
        // Stopping the server before the service runs makes the queued download fail.
        server.stop(0);
        VideoDownloadService service = startQueuedDownload();

        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Runs the updates posted to the main thread so the failure toast and the card changes can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Slow intetnet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(View.GONE, card(screen, 1, R.id.donut_progress_vc).getVisibility());
        assertTrue(SharedState.clipItems.isEmpty() && SharedState.videoTasks.isEmpty());
    }

    @Test
    public void aDownloadedVideoPlaysInThePlayerAndIsShared() throws Exception {
        // The first file is a full copy of the clip and counts as finished. The second holds 10
        // bytes and counts as partial.
        File dir = new File(new AppFiles().getVideoCommunityDir());
        File sunset = new File(dir, "sunset.mp4"), partial = new File(dir, "city_walk.mp4");
        Files.copy(CLIP.toPath(), sunset.toPath());
        Files.write(partial.toPath(), new byte[10]);
        FakeMediaStore store = FakeMediaStore.install(); // the host's media scanner saw both
        store.add("video", partial, 2000);
        store.add("video", sunset, 1000);
        VideoCommunityActivity screen = open(3);
        assertEquals(View.VISIBLE, card(screen, 1, R.id.id_list_download_vc).getVisibility()); // not whole

        card(screen, 0, R.id.id_list_download_share_vc).performClick();
        // Share starts a chooser. Its wrapped intent carries the video as its stream.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/sunset.mp4"));

        card(screen, 0, R.id.ivPlay_vc).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        // The store sorts newest first: city_walk was taken at 2000, so it comes first and sunset,
        // taken at 1000, gets index 1.
        assertEquals(1, play.getBundleExtra("video_info").getInt("video_index"));
        // Opening the player finishes the community screen.
        assertTrue(screen.isFinishing());
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the activity creates, so the test can read its data
        // source.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        DataSource source = DataSource.toDataSource(sunset.getAbsolutePath());
        // Robolectric's media player accepts a source only when media info is registered for it;
        // here it has a 3000 ms duration.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
        Robolectric.buildActivity(MyCreationPlayer.class, play).setup().get().surfaceCreated(null); // its surface shows
        // The player was given the downloaded file's path.
        assertEquals(source, player[0].getDataSource());
    }
}
