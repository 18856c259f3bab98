/*
 * Drives the photo picker, the photo swap screen and the message editor under Robolectric, and
 * checks what each screen shows and the messages it leaves in UnityPlayer.sentMessages. Every test
 * starts from host, which grants storage, installs a fresh FakeMediaStore and empties the static
 * selection state. Tests then write real JPEG files with matching media rows through photo. Images
 * and lists load off the main thread, so waitFor and cell step the main looper and wait for views
 * to appear before anything is tapped or read.
 */
package com.ralririx.bit;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.compat.Compatibility;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ralririx.bit.activity.ImageEditActivity;
import com.ralririx.bit.activity.TextEditAct;
import com.ralririx.bit.adapter.SelectedImagesAdapter;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.customgallery.GalleryImageSelectionActivity;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos and text: the picker, the swap screen and the message editor, as Unity starts them. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * A new provider for each test; photo adds every written file to it as an image row.
     */
    private FakeMediaStore store;

    @Before
    public void host() {
        TestHost.grantStorage();
        store = FakeMediaStore.install();
        // The app targets SDK 28, where a text toast has a view (the code reads it).
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long id) {
                // Only this one change id is reported disabled; every other change id stays
                // enabled.
                return id != 147798919L;
            }
        });
        // These are static fields, so picks left by an earlier test would otherwise show in the
        // counts and maps of the next one.
        MyApplication.selectedImages.clear();
        MyApplication.cropPathMap.clear();
        MyApplication.selectedFolderPosition = 0;
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void hostDone() {
        // Removes the delegate so that the disabled change does not carry over into other test
        // classes in the same run.
        Compatibility.clearBehaviorChangeDelegate();
    }

    private File photo(String folder, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        // Creates the folder, for example DCIM/Camera, under external storage; the folder's name
        // becomes the bucket name the picker lists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 8×8 JPEG is written so the picker's image loading has something to decode and
            // draw; openCamera waits for those drawables.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Every photo is registered with a dateTaken of 1000 ms, which the store turns into 1 s
        // for the added and modified dates.
        store.add("images", file, 1000);
        return file;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 200 times. Each round moves the main looper 50 ms ahead and sleeps 20 ms
        // of real time so background loaders can post their results, which gives about 10 s of
        // looper time in all.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition that never became true
        // fails the test here instead of being passed over.
        assertTrue(done.call());
    }

    private static View cell(RecyclerView list, int i, int id) throws Exception {
        // The row at index i must be attached before findViewById is used on it; otherwise
        // getChildAt returns null.
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i).findViewById(id);
    }

    private static void tapFolder(GalleryImageSelectionActivity gallery, String name) throws Exception {
        RecyclerView folders = gallery.findViewById(R.id.rvFolders);
        // Only the first two folder rows are checked, because the Pictures photo from openCamera
        // and the DCIM/Camera photos give the tests at most two folders.
        for (int i = 0; i < 2; i++) {
            if (((TextView) cell(folders, i, R.id.textView1)).getText().equals(name)) {
                cell(folders, i, R.id.clickableView).performClick();
            }
        }
    }

    /** Opens the picker, taps the Camera folder and waits until its images are drawn. */
    private GalleryImageSelectionActivity openCamera() throws Exception {
        // The Pictures photo makes a second folder, which tapFolder and the folder-switch test
        // rely on.
        photo("Pictures", "p.jpg");
        GalleryImageSelectionActivity gallery = Robolectric.buildActivity(GalleryImageSelectionActivity.class).setup().get();
        tapFolder(gallery, "Camera");
        RecyclerView images = gallery.findViewById(R.id.rvImages);
        waitFor(() -> {
            // Until the list is laid out again, its rows still hold the previous folder's images.
            if (images.hasPendingAdapterUpdates()) return false;
            // Every item the adapter holds must have a row with a drawn image before the picker is
            // returned; an empty folder passes at once.
            for (int i = 0; i < images.getAdapter().getItemCount(); i++) {
                if (images.getChildCount() <= i || ((ImageView) images.getChildAt(i).findViewById(R.id.imageView1)).getDrawable() == null) return false;
            }
            return true;
        });
        return gallery;
    }

    private static void tapImage(GalleryImageSelectionActivity gallery, int i) throws Exception {
        cell(gallery.findViewById(R.id.rvImages), i, R.id.clickableView).performClick();
        // Runs the click's posted work so that the count and the tray reflect the tap before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String count(GalleryImageSelectionActivity gallery) {
        return ((TextView) gallery.findViewById(R.id.tvSelectedCount)).getText().toString();
    }

    @Test
    public void pickPhotosFromAFolderThenDoneOpensTheSwapScreenInOrder() throws Exception {
        photo("DCIM/Camera", "b.jpg");
        File a = photo("DCIM/Camera", "a.jpg");
        GalleryImageSelectionActivity gallery = openCamera();

        // The picks go row 1, row 0, row 1. The same photo may be picked twice, so the count
        // reaches 3 and row 1's badge reads 02, its number of picks.
        tapImage(gallery, 1);
        tapImage(gallery, 0);
        tapImage(gallery, 1);
        assertEquals("3 / 50", count(gallery));
        assertEquals("02", ((TextView) cell(gallery.findViewById(R.id.rvImages), 1, R.id.textView1)).getText().toString());
        RecyclerView tray = gallery.findViewById(R.id.rvSelected);
        waitFor(() -> tray.getChildCount() == 3);
        // Removing tray entry 1, the row-0 pick, leaves the two picks of the row-1 photo. The crop
        // map then holds a.jpg under keys 0 and 1, which shows that row 1 is a.jpg.
        cell(tray, 1, R.id.ivRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 50", count(gallery));

        // Done stores the picks by position in cropPathMap and starts the swap screen.
        shadowOf(gallery).clickMenuItem(R.id.menu_done);
        assertEquals(2, MyApplication.cropPathMap.size());
        assertEquals(a.getAbsolutePath(), MyApplication.cropPathMap.get(0).getSecond());
        assertEquals(a.getAbsolutePath(), MyApplication.cropPathMap.get(1).getSecond());
        assertEquals(ImageEditActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickerStopsAtFiftyAndClearEmptiesTheTray() throws Exception {
        photo("DCIM/Camera", "a.jpg");
        photo("DCIM/Camera", "b.jpg");
        GalleryImageSelectionActivity gallery = openCamera();
        // Fifty-one taps land on one photo: the first 50 are accepted and the 51st is refused with
        // a toast, so the count stays at the limit.
        for (int i = 0; i < 51; i++) tapImage(gallery, 0);
        assertEquals("50 / 50", count(gallery));
        assertEquals("You can't select more than 50 images", ShadowToast.getTextOfLatestToast());

        shadowOf(gallery).clickMenuItem(R.id.menu_clear);
        assertEquals("0 / 50", count(gallery));
        // The done item is hidden only after the main looper runs, hence the idle before the
        // static options menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GalleryImageSelectionActivity.optionsMenu.findItem(R.id.menu_done).isVisible());
    }

    @Test
    public void photosOfAnotherFolderShowNoCountFromThePickedOnes() throws Exception {
        photo("DCIM/Camera", "a.jpg");
        GalleryImageSelectionActivity gallery = openCamera();
        tapImage(gallery, 0);
        RecyclerView images = gallery.findViewById(R.id.rvImages);
        // The picked photo's badge reads 01 in its own folder.
        waitFor(() -> ((TextView) cell(images, 0, R.id.textView1)).getText().toString().equals("01"));

        tapFolder(gallery, "Pictures");
        shadowOf(Looper.getMainLooper()).idle();
        // After switching to Pictures, p.jpg shows an empty badge, so picks from Camera do not
        // carry over to a photo in another folder.
        assertEquals("", ((TextView) cell(images, 0, R.id.textView1)).getText().toString());
    }

    /**
     * Clicks the action view set on the toolbar menu item with this id; an item without an action
     * view makes this throw.
     */
    private static void done(Activity screen, int id) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id).getActionView().performClick();
    }

    @Test
    public void swapScreenReordersRemovesMarksFavouriteAndSendsThePaths() throws Exception {
        File a = photo("DCIM/Camera", "a.jpg");
        photo("DCIM/Camera", "b.jpg");
        File c = photo("DCIM/Camera", "c.jpg");
        GalleryImageSelectionActivity gallery = openCamera();
        // All three Camera photos are picked once, in row order, and the started intent hands them
        // to the swap screen.
        for (int i = 0; i < 3; i++) tapImage(gallery, i);
        shadowOf(gallery).clickMenuItem(R.id.menu_done);
        ImageEditActivity swap = Robolectric.buildActivity(ImageEditActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        RecyclerView grid = swap.findViewById(R.id.rvVideoAlbum);
        waitFor(() -> grid.getChildCount() == 3);

        ((SelectedImagesAdapter) grid.getAdapter()).swapItems(0, 2);
        // After rows 0 and 2 are swapped, the middle row is removed; the sent message below shows
        // that a.jpg ends at row 0 with c.jpg after it.
        cell(grid, 1, R.id.ivRemove).performClick();
        waitFor(() -> grid.getChildCount() == 2);
        // Favourites live in the favorites subfolder of the app folder, under the photo's own file
        // name.
        File favourite = new File(Environment.getExternalStorageDirectory(), MyApplication.appFolderName + "/favorites/a.jpg");
        // The first tap on ivEdit copies the row-0 photo into favourites and the second tap
        // removes it again; waitFor polls the file after each tap.
        cell(grid, 0, R.id.ivEdit).performClick();
        waitFor(favourite::isFile);
        cell(grid, 0, R.id.ivEdit).performClick();
        waitFor(() -> !favourite.exists());

        // Done sends the remaining paths joined by ? in grid order and finishes both the swap
        // screen and the picker.
        done(swap, R.id.menu_skipp_all);
        assertEquals("SelectImage|GetSelectedImgPath|" + a + "?" + c, UnityPlayer.sentMessages.get(0));
        assertTrue(swap.isFinishing() && gallery.isFinishing());
    }

    @Test
    public void swapScreenWithoutPhotosBacksOutAndTellsUnity() {
        // Started with no intent extras, so there is no list of picked photos.
        ImageEditActivity swap = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        assertEquals("Album not Created yet!", ShadowToast.getTextOfLatestToast());
        assertEquals("SelectImage|BackThemeSelector|", UnityPlayer.sentMessages.get(0));
        assertTrue(swap.isFinishing());
    }

    /**
     * The message JSON reaches the editor as the JsonStr extra.
     */
    private static TextEditAct editor(String json) {
        return Robolectric.buildActivity(TextEditAct.class, new Intent().putExtra("JsonStr", json)).setup().get();
    }

    @Test
    public void editMessageSendsTheEditedLinesAndPickedDate() throws Exception {
        TextEditAct edit = editor("{\"Bdate\":\"05\",\"Bmonth\":\"March\",\"data\":[\"Happy\",\"Birthday\"]}");
        RecyclerView rows = edit.findViewById(R.id.rv_edit_group);
        ((TextView) cell(rows, 1, R.id.et_row_single)).setText("Day");
        TextView date = edit.findViewById(R.id.et_date_input);
        // Bdate and Bmonth are shown joined by a dash.
        assertEquals("05-March", date.getText().toString());
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 6 is July; day 9 is padded to 09, and the year is not
        // part of the message sent below.
        picker.updateDate(2020, 6, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("09-July", date.getText().toString());

        done(edit, R.id.menu_done);
        // Only the edited row and the picked date differ from the input JSON; row 0, "Happy", is
        // sent unchanged.
        assertEquals("SelectImage|EditText|{\"Bdate\":\"09\",\"Bmonth\":\"July\",\"data\":[\"Happy\",\"Day\"]}", UnityPlayer.sentMessages.get(0));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editMessageWithoutDateIsDoneFromTheKeyboardAndBackTellsUnity() throws Exception {
        String json = "{\"Bdate\":\"0\",\"Bmonth\":\"0\",\"data\":[\"Hi\"]}";
        TextEditAct edit = editor(json);
        // A Bdate and Bmonth of "0" mean no date, so the date row is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.ll_default_date).getVisibility());
        ((TextView) cell(edit.findViewById(R.id.rv_edit_group), 0, R.id.et_row_single)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Pressing done on a row's keyboard submits the message just as the menu does; the pattern
        // pins down only the data list, not the date fields.
        assertTrue(UnityPlayer.sentMessages.get(0).matches("SelectImage\\|EditText\\|\\{.*\"data\":\\[\"Hi\"\\]\\}"));
        assertTrue(edit.isFinishing());

        // A second, fresh editor is backed out of, and its message is the second one recorded.
        editor(json).onBackPressed();
        assertEquals("SelectImage|BackThemeSelector|", UnityPlayer.sentMessages.get(1));
    }

    @Test
    public void editMessageWithoutTextOpensEmptyAndBackTellsUnity() {
        TextEditAct edit = Robolectric.buildActivity(TextEditAct.class).setup().get();
        // Without a JsonStr extra the editor shows no rows and hides the date row.
        assertEquals(0, ((RecyclerView) edit.findViewById(R.id.rv_edit_group)).getAdapter().getItemCount());
        assertEquals(View.GONE, edit.findViewById(R.id.ll_default_date).getVisibility());
        edit.onBackPressed();
        assertEquals("SelectImage|BackThemeSelector|", UnityPlayer.sentMessages.get(0));
    }
}
