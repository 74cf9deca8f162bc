/*
 * Drives the main window from the launcher: the splash consent screen, the drawer's items, the
 * tuning selector behind the toolbar title, sound note mode and the record-permission dialog.
 * startFromLauncher() resolves the launcher intent, accepts consent and builds TunerActivity from
 * the intent that click starts. start() also drops the permission request intent, so
 * getNextStartedActivity later returns only what a test triggers. drawerItem() and choose() find
 * drawer entries by their visible title and tap them. until() and row() wait for the tuning list's
 * rows, which arrive asynchronously.
 */
package com.gartetec.tuner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gartetec.tuner.R;
import com.gartetec.tuner.settings.SettingsActivity;
import com.gartetec.tuner.soundnote.SoundNoteFragment;
import com.google.android.material.navigation.NavigationView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.services.AppServices;
import billing.PurchaseItem;
import ui.GoProFragment;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The main window as Accept on the launcher's consent screen opens it. */
    private TunerActivity startFromLauncher() {
        // The launcher intent must resolve to the splash activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Accepting consent is what starts the main window.
        splash.findViewById(R.id.acceptButton).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TunerActivity.class.getName(), next.getComponent().getClassName());
        return start(next);
    }

    private static TunerActivity start(Intent intent) {
        TunerActivity activity = Robolectric.buildActivity(TunerActivity.class, intent).setup().get();
        // Runs the work the activity posted while starting.
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clearNextStartedActivities(); // the tuner's record permission request
        return activity;
    }

    private static MenuItem drawerItem(Activity activity, int title) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by their displayed title, and null comes back when no item carries
            // it, so absence can be asserted.
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private static Intent choose(Activity activity, int title) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Triggers the item as a tap would, then idles so the started intent is recorded; null
        // comes back when the item showed something inside the window instead.
        menu.performIdentifierAction(drawerItem(activity, title).getItemId(), 0);
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 30 s in 10 ms steps, idling the main looper between checks.
        for (int i = 0; !done.getAsBoolean() && i < 3000; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The selector's row of that name, with all rows laid out at once. */
    private static View row(RecyclerView list, String name) {
        // An exact 480 by 40000 pixel size lets the RecyclerView lay out rows far down the list as
        // children, so a row is found without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.note_title);
            if (title != null && title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // null while the list has not yet loaded a row with that title; until() retries.
        return null;
    }

    private static Fragment content(TunerActivity activity) {
        // The fragment in the main content container shows which mode the window is in.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void launcherShowsConsentAndAcceptOpensTheTunerWithTheDrawer() {
        TunerActivity tuner = startFromLauncher();

        assertTrue(content(tuner) instanceof TunerFragment);
        // Each of these titles must be present in the drawer.
        for (int title : new int[]{R.string.about, R.string.export2, R.string.import2, R.string.settings,
                R.string.guide, R.string.rate_app, R.string.share_app}) {
            assertNotNull(drawerItem(tuner, title));
        }
    }

    @Test
    public void aFreeUserHasSupportAndGoProForExportAProUserTheExportScreen() {
        TunerActivity tuner = startFromLauncher();
        assertNotNull(drawerItem(tuner, R.string.support));
        // For a free user the export item starts no activity and shows the go_pro fragment
        // instead.
        assertNull(choose(tuner, R.string.export2));
        assertTrue(tuner.getSupportFragmentManager().findFragmentByTag("go_pro") instanceof GoProFragment);

        ((PurchaseItem) AppServices.getPlayer()).setUnlockedForTest(true);
        // After unlocking, the support item is gone and export starts the export activity.
        assertNull(drawerItem(tuner, R.string.support));
        assertEquals(ExportActivity.class.getName(), choose(tuner, R.string.export2).getComponent().getClassName());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        TunerActivity tuner = startFromLauncher();
        ((PurchaseItem) AppServices.getPlayer()).setUnlockedForTest(true);
        // Each entry maps a drawer title either to the activity class it must start or to the
        // intent action for items that leave the app.
        Object[][] items = {
                {R.string.metronome, MetronomeDescriptionActivity.class},
                {R.string.up_tempo, UpTempoDescriptionActivity.class},
                {R.string.instrumentive, InstrumentiveDescriptionActivity.class},
                {R.string.about, AboutActivity.class},
                {R.string.export2, ExportActivity.class},
                {R.string.import2, ImportActivity.class},
                {R.string.settings, SettingsActivity.class},
                {R.string.more_apps, Intent.ACTION_VIEW},
                {R.string.guide, Intent.ACTION_VIEW},
                {R.string.rate_app, Intent.ACTION_VIEW},
                {R.string.share_app, Intent.ACTION_CHOOSER}};
        for (Object[] item : items) {
            Intent intent = choose(tuner, (Integer) item[0]);
            if (item[1] instanceof Class) {
                // asSubclass checks the class and types it for buildActivity.
                Class<? extends Activity> screen = ((Class<?>) item[1]).asSubclass(Activity.class);
                assertEquals(screen.getName(), intent.getComponent().getClassName());
                // Each in-app screen must build from the intent without finishing itself at once.
                assertFalse(Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
            } else {
                assertEquals(item[1], intent.getAction());
            }
        }
    }

    @Test
    public void theTitleOpensTheTuningSelectorWhoseChoiceIsTheTitleAndBackClosesIt() throws InterruptedException {
        TunerActivity tuner = startFromLauncher();
        TextView title = tuner.findViewById(R.id.drawer_title);

        title.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(content(tuner) instanceof TuningListFragment);
        RecyclerView list = tuner.findViewById(R.id.list);
        // Waits until the tuning list has loaded and shows a row named 464.
        until(() -> row(list, "464") != null);
        ((CompoundButton) tuner.findViewById(R.id.tuning_enabled)).setChecked(true);
        row(list, "464").performClick();
        // Choosing the row makes its name the toolbar title.
        until(() -> title.getText().toString().equals("464"));

        // Back must close the selector and bring back the tuner.
        tuner.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(content(tuner) instanceof TunerFragment);
    }

    @Test
    public void theSpeakerItemEntersSoundNoteModeAndBackLeavesIt() {
        TunerActivity tuner = startFromLauncher();

        // Clicks the speaker item in the options menu.
        shadowOf(tuner).clickMenuItem(R.id.menu_open_sound_note);
        ShadowLooper.idleMainLooper();
        assertTrue(content(tuner) instanceof SoundNoteFragment);
        // Sound note mode also sets the action bar subtitle.
        assertEquals(tuner.getString(R.string.playing_sound_notes), tuner.getSupportActionBar().getSubtitle());

        tuner.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(content(tuner) instanceof TunerFragment);
        // Back from sound note mode returns to the tuner instead of closing the activity.
        assertFalse(tuner.isFinishing());
    }

    @Test
    public void theSoundNoteNotificationOpensSoundNoteMode() {
        // The intent the sound note notification carries must open the window straight into sound
        // note mode.
        TunerActivity tuner = start(TunerActivity.soundNoteIntent(app));
        assertTrue(content(tuner) instanceof SoundNoteFragment);
    }

    @Test
    public void aDeniedRecordPermissionShowsTheDialogThatOpensTheAppSettings() {
        TunerActivity tuner = startFromLauncher();

        // Reports the record permission as denied, as the system would after the request.
        tuner.onRequestPermissionsResult(0x01, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button must open the system's detail page for this app.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent settings = shadowOf(tuner).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
