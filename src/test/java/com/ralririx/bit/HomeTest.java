/*
 * Checks the home screen, settings, the exit screen and the permission screen under Robolectric by
 * tapping their views and reading which activity or intent each tap started. next pops the next
 * started intent and turns it into one comparable string. ACTIONS holds the expected strings for
 * the five actions from share to feedback, which the drawer and the settings screen both offer in
 * the same order. settle steps the drawer's slide by hand, and the exit test starts the Unity host
 * first so it can check that exiting also finishes it.
 */
package com.ralririx.bit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ralririx.bit.activity.ExitActivity;
import com.ralririx.bit.activity.MainActivity;
import com.ralririx.bit.activity.MoreAppActivity;
import com.ralririx.bit.activity.MyCreationActivity;
import com.ralririx.bit.activity.SettingActivity;
import com.ralririx.bit.activity.UnityPlayerActivity;
import com.ralririx.bit.fragment.AllThemesFragment;
import com.ralririx.bit.support.PermissionAct;
import com.ralririx.bit.support.PrefsHelper;
import com.srpinfosoft.videoclipmakerwithmusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, settings, exit screen and the permission screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The rate actions open this store address, and the share text uses its package id part, which
     * substring(20) leaves after the 20-character prefix.
     */
    private static final String STORE = "market://details?id=com.srpinfosoft.videoclipmakerwithmusic";

    /** What the next started activity is: its class, or its action and address (a chooser: the shared text). */
    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next start;
        // a call with no start left gets null and the test fails there.
        Intent i = shadowOf(activity).getNextStartedActivity();
        // An explicit intent is described by the class name of its target.
        if (i.getComponent() != null) return i.getComponent().getClassName();
        // A chooser wraps the real share intent, so the shared text is read from the wrapped
        // intent's EXTRA_TEXT.
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) return i.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // Any other intent becomes its action and data URI separated by a space, which is the form
        // of the ACTIONS entries.
        return i.getAction() + " " + i.getData();
    }

    /** What the drawer's rows 1-5 and the settings rows do: share, rate, more apps, privacy policy, feedback. */
    private static final String[] ACTIONS = {
            "Get free Video Maker with Music at here : https://play.google.com/store/apps/details?id=" + STORE.substring(20),
            Intent.ACTION_VIEW + " " + STORE, MoreAppActivity.class.getName(),
            Intent.ACTION_VIEW + " http://127.0.0.1:8080/privacy.html", Intent.ACTION_SENDTO + " mailto:feedback@example.com"};

    /** Lets the drawer's slide run to its end (the host draws no frames here, so its scroll is stepped by hand). */
    private static void settle(DrawerLayout drawerLayout) {
        // One second of looper time lets the drawer's scroller reach the end of its animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll then moves the drawer to where the scroller ended, since no frame would
        // call it here.
        drawerLayout.computeScroll();
        // Runs whatever that final move posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeOpensOnThemesDrawerAndToolbarDoTheirActionsBackExits() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager opens on page 1, the themes page.
        assertEquals(1, MainActivity.pager.getCurrentItem());
        // Finds the page by the tag that FragmentPagerAdapter gives the fragment at position 1.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("android:switcher:2131362212:1") instanceof AllThemesFragment);

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked, and the assertion below shows that this
        // opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        settle(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        ListView drawer = home.findViewById(R.id.navdrawerlist);
        assertEquals(6, drawer.getChildCount());
        int[] icons = {R.drawable.icon_my_video_drawer, R.drawable.icon_share, R.drawable.icon_rate_us,
                R.drawable.icon_more, R.drawable.icon_privacy, R.drawable.icon_feedback};
        // Each row's icon is checked against the resource it was built from, and then the row is
        // tapped: row 0 opens MyCreationActivity and rows 1 to 5 match ACTIONS[row - 1].
        for (int row = 0; row < 6; row++) {
            ImageView icon = drawer.getChildAt(row).findViewById(R.id.item_navigation_img);
            assertEquals(icons[row], shadowOf(icon.getDrawable()).getCreatedFromResId());
            drawer.getChildAt(row).findViewById(R.id.item_navigation_container).performClick();
            assertEquals(row == 0 ? MyCreationActivity.class.getName() : ACTIONS[row - 1], next(home));
        }
        // Tapping the rows also closes the drawer once its slide has run.
        settle(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));

        home.findViewById(R.id.ivMyVideo).performClick();
        assertEquals(MyCreationActivity.class.getName(), next(home));
        home.findViewById(R.id.ivshareApp).performClick();
        assertEquals(ACTIONS[0], next(home));
        // Back from home opens the exit screen and finishes home.
        home.onBackPressed();
        assertEquals(ExitActivity.class.getName(), next(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsOpensInPlaceOfHomeItsRowsActAndBackReturnsHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ivSetting).performClick();
        assertEquals(SettingActivity.class.getName(), next(home));
        // Settings replaces home instead of stacking on top of it, so home finishes.
        assertTrue(home.isFinishing());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] rows = {R.id.ll_share_app, R.id.ll_rate_app, R.id.ll_more_apps, R.id.ll_privacy_policy, R.id.ll_feedback};
        // The settings rows are listed in ACTIONS order, so row i must start ACTIONS[i].
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(ACTIONS[i], next(settings));
        }
        settings.onBackPressed();
        // Back from settings starts home again and finishes settings.
        assertEquals(MainActivity.class.getName(), next(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void exitClearsPrefsAndClosesHostRateOpensStoreOrToastsBackReturnsHome() {
        // The Unity host must be running so that the exit button's closing of it can be checked at
        // the end.
        UnityPlayerActivity host = TestHost.startUnityHost();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();

        exit.findViewById(R.id.btn_rate_app).performClick();
        // Robolectric records the store intent without checking that anything can handle it.
        assertEquals(Intent.ACTION_VIEW + " " + STORE, next(exit));
        // From here on, starting an intent that no installed activity resolves fails, so the
        // second tap takes the path that shows the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        exit.findViewById(R.id.btn_rate_app).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        exit.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(exit));
        // A fresh exit screen is built, since back finished the first one.
        exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        PrefsHelper prefs = PrefsHelper.create(exit);
        // The last category pref is expected to read Trending before exit.
        assertEquals("Trending", prefs.getString("pref_key_last_cat", null));
        exit.findViewById(R.id.btnExit).performClick();
        // Exit removes both the category pref and the page pref, so their defaults come back.
        assertEquals(null, prefs.getString("pref_key_last_cat", null));
        assertEquals(-1, prefs.getInt("pref_key_last_page", -1));
        assertTrue(exit.isFinishing());
        // Exit also finishes the Unity host started at the top.
        assertTrue(host.isFinishing());
    }

    @Test
    public void permissionScreenAsksFinishesWhenGrantedAndSendsToSettingsWhenDeniedForGood() {
        PermissionAct asking = Robolectric.buildActivity(PermissionAct.class).setup().get();
        // The first launch asks for every required permission with request code 123.
        assertEquals(123, shadowOf(asking).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(PermissionAct.requiredPermissions),
                Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions));

        PermissionAct again = Robolectric.buildActivity(PermissionAct.class).setup().get();
        // A second launch while nothing is granted sends the user to this app's details page in
        // system settings and stays open.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.srpinfosoft.videoclipmakerwithmusic", next(again));
        assertFalse(again.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionAct.requiredPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission is reported as granted.
        int[] granted = new int[PermissionAct.requiredPermissions.length];
        // Feeding the result back to the first screen with the same code 123 finishes it.
        asking.onRequestPermissionsResult(123, PermissionAct.requiredPermissions, granted);
        assertTrue(asking.isFinishing());
    }
}
