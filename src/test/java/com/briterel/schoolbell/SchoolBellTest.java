/*
 * Robolectric tests that drive SchoolBell from its launch intent: the bell screen, the MediaPlayer
 * start and stop cycle, the menu items, and the privacy dialog together with the banner it starts.
 * AdBannerTest shares the static helpers. proxyTo routes HTTP through a local port, start builds
 * the activity, and accept and click press dialog buttons and then run the main looper. adLayout
 * and banner wait for the arAd2 threads before reading the layout. The Before method points the
 * proxy at a closed port, so ad-config requests fail unless a test points it elsewhere.
 */
package com.briterel.schoolbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.arlib.banner.arAd2;
import com.google.android.gms.ads.AdView;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SchoolBellTest {

    // SchoolBell is never destroyed here: its onDestroy ends in System.exit.

    @Before
    public void bellSoundAndUnreachableAdConfigServer() throws Exception {
        // Registers the bell resource with ShadowMediaPlayer as 1200 ms long with no preparation
        // delay; without this, the shadow throws when the app sets that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.briterel.schoolbell/" + R.raw.bell),
                new ShadowMediaPlayer.MediaInfo(1200, 0));
        // Binding port 0 takes a free port, and closing it at once leaves nothing listening there,
        // so connections through the proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
    }

    static void proxyTo(int port) {
        // HttpURLConnection reads these system properties, so they steer every later plain-HTTP
        // request in the JVM, including those from arAd2 threads; Before sets them again for each
        // test.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static ActivityController<SchoolBell> start() {
        // The launch intent comes from the manifest, so checking that it names SchoolBell covers
        // the launcher entry as well.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.briterel.schoolbell");
        assertEquals(SchoolBell.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so whatever startup shows,
        // such as the privacy dialog, is already up when it returns.
        return Robolectric.buildActivity(SchoolBell.class, launch).setup();
    }

    static AlertDialog privacyDialog() {
        // The shadow remembers the last AlertDialog shown; tests call ShadowAlertDialog.reset
        // before starting another activity, so a stale dialog is not found.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted, such as the dismissal, before the
        // test checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void accept(boolean dont_ask_again) {
        AlertDialog dialog = privacyDialog();
        ((CheckBox) shadowOf(dialog).getView()).setChecked(dont_ask_again);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    // Picks the item from the menu that SchoolBell inflates, as the window does.
    static void clickMenu(SchoolBell activity, int id) {
        // RoboMenu is an in-memory menu; onCreateOptionsMenu must fill it and return true, as it
        // would for a real options menu.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        // Going through onMenuItemSelected with the options-panel feature reaches
        // onOptionsItemSelected, as a real tap does.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    // Waits for the ad threads, then runs what they handed to the UI thread.
    static LinearLayout adLayout(SchoolBell activity) throws InterruptedException {
        // arAd2 is a Thread subclass, so its live instances appear among all threads; each one
        // gets up to 20 seconds to end, and a thread that has already ended returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof arAd2) {
                thread.join(20000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.ad_layout);
    }

    static AdView banner(SchoolBell activity) throws InterruptedException {
        LinearLayout layout = adLayout(activity);
        // Exactly one child: the check fails on zero when no banner was added, and on two if a
        // second accept added another.
        assertEquals(1, layout.getChildCount());
        return (AdView) layout.getChildAt(0);
    }

    @Test
    public void startShowsTheBellScreen() {
        SchoolBell activity = start().get();
        assertEquals("start", ((Button) activity.findViewById(R.id.bAdd)).getText().toString());
        assertTrue(activity.findViewById(R.id.tvDisplay) instanceof TextView);
        assertTrue(activity.findViewById(R.id.ad_layout) instanceof LinearLayout);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void consentAcceptedStartsTheBannerAndDontAskAgainSkipsTheDialog() throws Exception {
        SchoolBell activity = start().get();
        AlertDialog dialog = privacyDialog();
        assertEquals(activity.getString(R.string.privacy_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.privacy_text), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.privacy_dont_ask_again), ((CheckBox) shadowOf(dialog).getView()).getText().toString());
        accept(true);
        // The ad-config server is unreachable, so the banner keeps SchoolBell's id.
        assertEquals(SchoolBell._ADMOB_ID, banner(activity).getAdUnitId());

        // The saved flag survives into the second activity because Robolectric keeps
        // SharedPreferences for the whole test; only the remembered dialog is cleared, so the null
        // check below refers to the new activity.
        ShadowAlertDialog.reset();
        SchoolBell again = start().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(SchoolBell._ADMOB_ID, banner(again).getAdUnitId());
    }

    @Test
    public void consentWithoutDontAskAgainAsksAgain() throws Exception {
        // Accepting with the box unchecked saves false, so the next start shows the dialog again,
        // and privacyDialog fails if it does not.
        start();
        accept(false);
        ShadowAlertDialog.reset();
        start();
        privacyDialog();
    }

    @Test
    public void consentInfoOpensThePrivacyPageAndExitFinishes() throws Exception {
        SchoolBell activity = start().get();
        click(privacyDialog(), AlertDialog.BUTTON_NEUTRAL);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://apps-host.example/privacy/app.php"), page.getData());
        assertEquals(0, adLayout(activity).getChildCount());

        SchoolBell other = start().get();
        click(privacyDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Exit only finishes: the activity is never destroyed, and no banner is added.
        assertTrue(other.isFinishing());
        assertEquals(0, adLayout(other).getChildCount());
    }

    @Test
    public void bellRingsAndStops() {
        SchoolBell activity = start().get();
        Button button = activity.findViewById(R.id.bAdd);
        // The first press creates a MediaPlayer in suono and starts it, and the second stops it.
        // The third creates a new player, while the old one has been released, as its END state
        // shows.
        button.performClick();
        MediaPlayer first = activity.suono;
        assertTrue(first.isPlaying());
        assertEquals("stop", button.getText().toString());
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(first).getState());
        assertEquals("start", button.getText().toString());
        button.performClick();
        assertNotSame(first, activity.suono);
        assertTrue(activity.suono.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void leavingStopsTheBell() {
        ActivityController<SchoolBell> controller = start();
        Button button = controller.get().findViewById(R.id.bAdd);
        // Stopping before any ring leaves the button at start; after restart, a ring followed by
        // stop must stop the player and reset the text.
        controller.stop();
        assertEquals("start", button.getText().toString());
        controller.restart();
        button.performClick();
        controller.stop();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(controller.get().suono).getState());
        assertEquals("start", button.getText().toString());
    }

    @Test
    public void infoMenuShowsTheInfoDialog() {
        SchoolBell activity = start().get();
        clickMenu(activity, R.id.mm_info);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.info_txt), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void moreAppsOpensTheBrowserOrSaysThereIsNone() {
        SchoolBell activity = start().get();
        clickMenu(activity, R.id.mm_more_apps);
        // By default Robolectric records any started intent, so the browser case succeeds and no
        // toast appears.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(SchoolBell._MORE_APPS), browser.getData());
        assertNull(ShadowToast.getLatestToast());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, which
        // the app reports with the err_no_browser toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        clickMenu(activity, R.id.mm_more_apps);
        assertEquals(activity.getString(R.string.err_no_browser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyMenuShowsTheDialogAfterDontAskAgainAndAddsNoSecondBanner() throws Exception {
        SchoolBell activity = start().get();
        AlertDialog first = privacyDialog();
        accept(true);
        // The menu shows the dialog again even though true was saved; banner's child count of one
        // then checks that the second accept added no second AdView.
        clickMenu(activity, R.id.mm_privacy);
        assertNotSame(first, privacyDialog());
        accept(true);
        banner(activity);
    }

    @Test
    public void exitMenuFinishes() {
        SchoolBell activity = start().get();
        clickMenu(activity, R.id.mm_exit);
        assertTrue(activity.isFinishing());
    }

}
