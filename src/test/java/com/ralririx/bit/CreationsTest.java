/*
 * Robolectric tests of the creations list, the creations page of the home pager, the video player
 * and the more-apps screen. Each video is an empty file in the app's output folder, entered in a
 * fake media store with a taken time and given 3000 ms of media info so the shadow player can play
 * it. Before each test the storage root is set to the one the app's statics already hold.
 * FileProvider's cached roots are also cleared, so share Uris resolve against that root.
 */
package com.ralririx.bit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralririx.bit.activity.MainActivity;
import com.ralririx.bit.activity.MoreAppActivity;
import com.ralririx.bit.activity.MyCreationActivity;
import com.ralririx.bit.activity.MyCreationPlayer;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.support.FileUtils;
import com.ralririx.bit.videoplayer.PlaybackHistory;
import com.srpinfosoft.videoclipmakerwithmusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My creations: the list of videos made, the player and more apps. */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    private FakeMediaStore store;

    @Before
    public void host() throws Exception {
        TestHost.grantStorage();
        store = FakeMediaStore.install();
        // One process, one storage root: the app's statics and FileProvider's roots keep the first one seen.
        ShadowEnvironment.setExternalStorageDirectory(MyApplication.externalStorageDir.toPath());
        // FileProvider caches its path roots in a private static map. Clearing that map through
        // reflection makes it rebuild them from the root set just above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private File video(String name, long taken) throws Exception {
        // Names may contain a subfolder, such as VideoCommunityDir/c.mp4, so parent folders are
        // created first.
        File file = new File(FileUtils.outputDir, name);
        file.getParentFile().mkdirs();
        // An empty file is enough, because playback goes through the shadow player and its
        // registered media info.
        new FileOutputStream(file).close();
        // The taken time decides the list order; a larger value means newer.
        store.add("video", file, taken);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return file;
    }

    /**
     * The files are added out of time order so the list has to sort them: new, mid, old. The store
     * numbers them 1, 2, 3 in the order they were added.
     */
    private MyCreationActivity threeVideos() throws Exception {
        video("old.mp4", 1000);
        video("new.mp4", 3000);
        video("mid.mp4", 2000);
        return Robolectric.buildActivity(MyCreationActivity.class).setup().get();
    }

    private static View row(MyCreationActivity list, int i, int id) {
        // The main looper is idled first so pending adapter updates are bound before a row is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) list.findViewById(R.id.rvAlubmPhotos)).getChildAt(i).findViewById(id);
    }

    @Test
    public void myCreationsListsTheVideosNewestFirstAndPlayOpensThePlayerOnOne() throws Exception {
        MyCreationActivity list = threeVideos();
        assertEquals("new.mp4", ((TextView) row(list, 0, R.id.txtfilename_vl)).getText().toString());
        assertEquals("mid.mp4", ((TextView) row(list, 1, R.id.txtfilename_vl)).getText().toString());

        row(list, 1, R.id.videoplayer_vl).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(MyCreationPlayer.class.getName(), play.getComponent().getClassName());
        // The index passed to the player is the row's position in the sorted list.
        assertEquals(1, play.getBundleExtra("video_info").getInt("video_index"));
        // A player opened from the list is not marked as a preview.
        assertFalse(play.getBundleExtra("video_info").getBoolean("is_from_preview"));
    }

    @Test
    public void homePagerCreationsPageListsTheVideosAndOpensThePlayerAsAPreview() throws Exception {
        video("new.mp4", 3000);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the creations page by the tag the pager gives its fragment.
        Fragment page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:2131362212:2");
        RecyclerView rows = page.getView().findViewById(R.id.rvAlubmPhotos);
        assertEquals("new.mp4", ((TextView) rows.getChildAt(0).findViewById(R.id.txtfilename_vl)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.videoplayer_vl).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCreationPlayer.class.getName(), play.getComponent().getClassName());
        // Opening from the home page marks the player as a preview and finishes the home screen.
        assertTrue(play.getBundleExtra("video_info").getBoolean("is_from_preview"));
        assertTrue(home.isFinishing());
    }

    /** The MediaStore, keeping the video cursors it hands out. */
    public static class KeptCursors extends FakeMediaStore {
        /**
         * Static, so the test can read the cursors collected by the provider instance Robolectric
         * creates.
         */
        static final List<Cursor> videos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor cursor = super.query(uri, projection, selection, args, order);
            // Only video queries are kept; all other queries pass through unchanged.
            if (uri.getPath().contains("video")) videos.add(cursor);
            return cursor;
        }
    }

    @Test
    public void homePagerCreationsPageClosesItsMediaCursor() throws Exception {
        // Sets up the cursor-keeping store for the media authority and uses it to add the video.
        store = Robolectric.setupContentProvider(KeptCursors.class, "media");
        video("new.mp4", 3000);
        // Cleared after the video is added, so only cursors opened by the home screen are checked.
        KeptCursors.videos.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A non-empty list shows the page did run a query, so the closed check below means
        // something.
        assertFalse(KeptCursors.videos.isEmpty());
        for (Cursor cursor : KeptCursors.videos) assertTrue(cursor.isClosed());
    }

    @Test
    public void listLeavesOutCapturesCommunityVideosAndMissingFilesAndShowsEmptyView() throws Exception {
        // Each file is left out for a different reason: a capture name, the community folder, or a
        // file deleted after it was stored.
        video("game_capturing_1.mp4", 1);
        video("VideoCommunityDir/c.mp4", 2);
        video("gone.mp4", 3).delete();
        MyCreationActivity list = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(0, list.videos.size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_novideo).getVisibility());
    }

    @Test
    public void shareSendsTheVideoOrAsksToInstallAndDeleteRemovesFileAndRow() throws Exception {
        MyCreationActivity list = threeVideos();
        row(list, 0, R.id.ic_sharewhatsapp_vl).performClick();
        row(list, 0, R.id.iv_share_more).performClick();
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        // An authority equal to the package name shows the Uri comes from the app's FileProvider,
        // not from a raw file path.
        assertEquals(list.getPackageName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        row(list, 0, R.id.iv_share_wp).performClick();
        // No WhatsApp package is installed here, so that share only shows a toast.
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());

        row(list, 0, R.id.ic_delete_vl).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // until the refresh's progress dialog closes
        for (int i = 0; i < 100 && (i == 0 || ShadowAlertDialog.getLatestDialog().isShowing()); i++) {
            // The first pass always runs, because the latest dialog may still be the delete
            // confirmation. After that, idling stops once the latest dialog is hidden, or after
            // 100 passes of 20 ms each.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(new File(FileUtils.outputDir, "new.mp4").exists());
        // With new.mp4 deleted, the refreshed list starts with mid.
        assertEquals("mid.mp4", ((TextView) row(list, 0, R.id.txtfilename_vl)).getText().toString());
    }

    @Test
    public void createNowGoesHomeAndMoreAppsOpensTheStore() throws Exception {
        MyCreationActivity list = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        list.findViewById(R.id.btn_more_app).performClick();
        Intent more = shadowOf(list).getNextStartedActivity();
        assertEquals(MoreAppActivity.class.getName(), more.getComponent().getClassName());
        // More apps opens its own screen, which at once starts a view intent on the store address
        // and finishes.
        MoreAppActivity store = Robolectric.buildActivity(MoreAppActivity.class, more).setup().get();
        Intent view = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(store.getString(R.string.more_apps_url), view.getDataString());
        assertTrue(store.isFinishing());

        list.findViewById(R.id.iv_create_now).performClick();
        Intent home = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must equal CLEAR_TOP alone, so adding any other flag fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(list.isFinishing());
    }

    /**
     * Builds the player with the same bundle the list sends. Robolectric's fake surface never
     * reports being created, so every registered callback is given surfaceCreated by hand.
     */
    private static ActivityController<MyCreationPlayer> player(int index, boolean fromPreview) {
        Bundle info = new Bundle();
        info.putBoolean("is_from_preview", fromPreview);
        info.putInt("video_index", index);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCreationPlayer.class).putExtra("video_info", info);
        ActivityController<MyCreationPlayer> player = Robolectric.buildActivity(MyCreationPlayer.class, intent).setup();
        SurfaceView surface = player.get().findViewById(R.id.videoSurface);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Runs the work posted while starting, so playback has begun before the player is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void playerPlaysTheChosenVideoThenTheNextWrappingPausesSharesAndGoesBack() throws Exception {
        threeVideos();
        MyCreationPlayer player = player(1, false).get();
        assertTrue(player.isPlaying());
        // ids: old 1, new 2, mid 3; the list runs new, mid, old
        String[] next = {"1", "2", "3"};
        // Each 3000 ms idle plays one video to its end, after which the next is saved as the last
        // track. Starting at index 1 (mid, id 3), it moves to old (id 1), wraps to new (id 2),
        // then plays mid (id 3) again.
        for (String id : next) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertEquals(id, PlaybackHistory.getLastTrack(player));
        }

        player.findViewById(R.id.ibPlayPauseVideo).performClick();
        assertFalse(player.isPlaying());
        player.findViewById(R.id.ibPlayPauseVideo).performClick();
        assertTrue(player.isPlaying());

        player.findViewById(R.id.ivVideoShareMore).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(player).getNextStartedActivity().getAction());
        player.findViewById(R.id.ivVideoShareWhatsApp).performClick();
        assertEquals("Please Install " + player.getString(R.string.whatsapp), ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        player.findViewById(R.id.ivIconBackFromMyCreation).performClick();
        // After 1000 ms more of mid, going back saves that position under its id, 3.
        assertEquals(1000, PlaybackHistory.getProgress(player, "3"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerBackAfterPreviewReturnsToTheListWhichGoesHome() throws Exception {
        threeVideos();
        MyCreationPlayer player = player(0, true).get();
        // Back from a preview reopens the list instead of simply closing.
        player.onBackPressed();
        Intent back = shadowOf(player).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(player.isFinishing());

        MyCreationActivity list = Robolectric.buildActivity(MyCreationActivity.class, back).setup().get();
        list.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playerWithoutVideosSaysSoAndGoesBackToTheList() {
        MyCreationPlayer player = player(0, false).get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With no videos stored, the player shows this dialog instead of playing.
        assertEquals("Video Not Found", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerOpenedWithoutItsInfoOrVideosGoesBackToTheListAfterTheScreenWasOff() {
        // Built without an intent, so there is no video info and no stored video.
        ActivityController<MyCreationPlayer> player = Robolectric.buildActivity(MyCreationPlayer.class).setup();
        // The screen counts as off across pause and resume, and the not-found dialog must still
        // appear.
        shadowOf(player.get().getSystemService(PowerManager.class)).setIsInteractive(false);
        player.pause().resume();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(player.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void playerSharesTheVideoThroughTheFileProviderAndStopsItWhenClosed() throws Exception {
        threeVideos();
        ActivityController<MyCreationPlayer> player = player(0, false);
        PackageInfo whatsApp = new PackageInfo();
        // Installing a package with the WhatsApp package name makes that button share instead of
        // showing a toast.
        whatsApp.packageName = player.get().getString(R.string.whatsapp_package);
        shadowOf(player.get().getPackageManager()).installPackage(whatsApp);
        for (int button : new int[]{R.id.ivVideoShareWhatsApp, R.id.ivVideoShareMore}) {
            player.get().findViewById(button).performClick();
            Intent share = shadowOf(player.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // Both share buttons pass a FileProvider Uri, checked through its authority.
            assertEquals(player.get().getPackageName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        }

        assertTrue(player.get().isPlaying());
        // Pausing, stopping and destroying the player must leave it no longer playing.
        player.pause().stop().destroy();
        assertFalse(player.get().isPlaying());
    }
}
