/*
 * Main tuner screen that gates itself on a license or ad-consent check before building anything.
 * Once the check passes, onCreate wires the drawer toggle, the DrawerModeController that owns
 * content modes, the navigation menu, the ProDemo trial and the back callback. checkLicense also
 * runs from refreshAds and onProStatusChanged, and sends an unlicensed user to SplashActivity. The
 * activity also answers tuning-list and ProDemo callbacks, handles the record-audio permission
 * dialogs and a review request. It tracks saved state so that canShowDialog refuses dialogs
 * between onSaveInstanceState and the next onPostResume.
 */
package com.gartetec.tuner.ui;

import ui.GoProFragment;
import ui.LayoutUtils;

import app.consent.ConsentActivityBase;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.gartetec.tuner.AcraApplication;
import com.gartetec.tuner.R;
import com.gartetec.tuner.soundnote.SoundNoteService;

import java.util.Locale;

import music.theory.NoteNames;

import app.services.AppServices;

import trail.LicenseType;
import trail.TrailSdk;

import tuner2.Temperament;
import tuner2.Tuning;

import app.consent.AdsConsentManager;

import prodemo.ProDemo;
import prodemo.ProDemoPrefs;

public class TunerActivity extends BaseProActivity
        implements ProDemo.Host, TuningListFragment.TuningListHost {

    /**
     * Created in onCreate only when checkLicense passes.
     */
    private DrawerModeController modeController;
    private NavigationMenuListener navigationListener;

    private OnBackPressedCallback backCallback;

    private ActionBarDrawerToggle drawerToggle;
    private AdBannerController tunerController;
    /**
     * True from onSaveInstanceState until onPostResume; canShowDialog reads it.
     */
    private boolean stateSaved = false;
    /**
     * Demo title waiting for its GoPro dialog; set through setPendingDemo and cleared once shown
     * or when the user becomes pro.
     */
    private String pendingDemoTitle = null;

    /**
     * Posted rather than called directly because enterSoundNoteMode returns early unless the
     * activity is RESUMED, which it is not yet inside onCreate. Any other launch sends the
     * end-playback broadcast to SoundNoteService.
     */
    private void handleInitialMode() {
        String initialModeString = getIntent().getStringExtra("initialMode");
        if ("soundnote".equals(initialModeString)) {
            new Handler().post(this::startSoundNoteMode);
        } else {
            SoundNoteService.sendEndPlaybackBroadcast(this);
        }
    }

    private void openAppSettings() {
        startActivity(
                new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", getPackageName(), null)));
    }

    /**
     * Shared by the demo started and demo expired messages; the negative button opens the support
     * page through sendFeedback.
     */
    private MaterialAlertDialogBuilder createInfoDialog(int messageRes) {
        return new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.info)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.feedback, this::sendFeedback);
    }

    /**
     * The user counts as licensed when the player is unlocked or, failing that, when the consent
     * manager allows ad requests. If neither holds, the activity starts SplashActivity, finishes,
     * and returns false so callers skip their setup. A pro user also gets the banner replaced and
     * loses any pending demo prompt.
     */
    private boolean checkLicense() {
        boolean proUser = AppServices.getPlayer().isUnlocked();
        boolean licensed = proUser;

        if (!licensed) {
            AdsConsentManager checker = createLicenseChecker();
            licensed = checker.canRequestAds();
        }

        if (!licensed) {
            AdsConsentManager.setRecentlyProUser(this, false);
            this.startActivity(new Intent(this, SplashActivity.class));
            this.finish();
            return false;
        }
        if (proUser) {
            this.tunerController.replaceBanner();
            this.pendingDemoTitle = null;
        }
        return true;
    }

    /**
     * Consent errors are not shown to the user; they are reported as a silent exception, so code 3
     * with message "x" becomes "CMP error: 3 x". Locale.US fixes how the number is formatted.
     */
    private AdsConsentManager createLicenseChecker() {
        return AdsConsentManager.getInstance(this,
                isLicenseCheckDisabled(), (errorCode, errorMessage) -> {
                    final String detail = String.format(Locale.US,
                            "CMP error: %d %s", errorCode, errorMessage);
                    AcraApplication.reportSilentException(new IllegalStateException(detail));
                });
    }

    @NonNull
    public static Intent soundNoteIntent(@NonNull Context context) {
        // Carries initialMode=soundnote, which handleInitialMode reads on a fresh start.
        Intent result = new Intent(context, TunerActivity.class);
        result.putExtra("initialMode", "soundnote");
        return result;
    }

    private void startSoundNoteMode() {
        modeController.enterSoundNoteMode();
    }

    /**
     * Request code 0x01 is the one onRequestPermissionsResult matches.
     */
    void requestRecordPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                0x01);
    }

    private void sendFeedback(DialogInterface dialog, int i) {
        ConsentActivityBase.openInBrowser(this, getString(R.string.supportUrl));
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void onReviewFlowComplete(ReviewManager manager, Task<ReviewInfo> task) {
        // The review UI is launched only when obtaining ReviewInfo succeeded; a failed request is
        // dropped without any message.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            manager.launchReviewFlow(this, reviewInfo);
        }
    }

    private void onOpenSettingsClicked(DialogInterface dialog, int which) {
        openAppSettings();
    }

    private void onRationaleAccepted(DialogInterface dialog, int which) {
        requestRecordPermission();
    }

    private void maybeRequestReview() {
        if (!canShowDialog()) {
            return;
        }
        requestReview();
    }

    public static boolean isLicenseCheckDisabled() {
        // Always false, so createLicenseChecker passes false to the consent manager.
        return false;
    }

    private void requestReview() {
        final ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> onReviewFlowComplete(manager, task));
    }

    boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void showPermissionDeniedDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.permission_denied_title)
                .setMessage(R.string.permission_denied_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, this::onOpenSettingsClicked)
                .show();
    }

    private void showPermissionRationale() {
        new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.rationale_record_audio)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.ok_ill_give_permission, this::onRationaleAccepted)
                .show();
    }

    @Override
    public void refreshAds() {
        // Repeats the license gate, then requests consent and hides the support entry.
        if (checkLicense()) {
            tunerController.requestConsent(createLicenseChecker());
            navigationListener.setExtraItemsVisible(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutUtils.applyTheme(this);
        LayoutUtils.setupEdgeToEdge(getWindow());
        super.onCreate(savedInstanceState);

        tunerController = new AdBannerController(this);

        // If checkLicense fails the activity is already finishing, and none of the views,
        // controllers or callbacks below are created.
        if (checkLicense()) {
            setContentView(R.layout.activity_tuner);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            DrawerLayout drawer =
                    (DrawerLayout) findViewById(R.id.drawer_layout);

            // The toggle listens to the drawer and is also handed to DrawerModeController, which
            // swaps its indicator for each mode.
            drawerToggle = new ActionBarDrawerToggle(
                    this, drawer,
                    R.string.menu_toggle_description, R.string.menu_toggle_description);
            drawer.addDrawerListener(drawerToggle);

            // Built after setContentView and the toggle because it looks up drawer views and
            // restores the saved mode; handleInitialMode runs only on a fresh start, so recreation
            // keeps the restored mode.
            modeController = new DrawerModeController(this, tunerController, drawerToggle, savedInstanceState);
            if (savedInstanceState == null) {
                handleInitialMode();
            }

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

            // adjust for edge-to-edge: left and bottom area
            ViewCompat.setOnApplyWindowInsetsListener(navigationView, (view, insets) -> {
                // Only left and bottom insets become padding, with top and right set to 0; the
                // insets are returned unconsumed so other views still receive them.
                Insets bars = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                view.setPadding(bars.left, 0, 0, bars.bottom);
                return insets;
            });

            navigationListener = new NavigationMenuListener(this, navigationView, drawer);
            navigationView.setNavigationItemSelectedListener(navigationListener);

            // Trial and cooldown periods are both 14 days, and this activity is passed in as the
            // ProDemo.Host.
            ProDemo.with(new ProDemoPrefs(this)).setEnabled(true)
                    .setTrialDays(14)
                    .setCooldownDays(14).attach(this);

            // Starts disabled; DrawerModeController enables it only while a mode or the drawer is
            // active, so at other times back falls through to the default behaviour.
            backCallback = new OnBackPressedCallback(false) {
                @Override
                public void handleOnBackPressed() {
                    modeController.handleBack();
                }
            };
            getOnBackPressedDispatcher().addCallback(this, backCallback);
            modeController.setBackCallback(backCallback);

            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setHomeButtonEnabled(false);
            }
        }
    }

    @Override
    public void dismissFragment(@NonNull String tag) {
        // A missing tag is a no-op; dialog fragments are dismissed, and other fragments are
        // removed with commitAllowingStateLoss so removal works even after state was saved.
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null) {
            return;
        }
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismiss();
        } else {
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isFragmentShown(@NonNull String tag) {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentByTag(tag) != null;
    }

    @Override
    public void onTuningSelected(@NonNull Tuning tuning, boolean fromUser) {
        modeController.selectTuning(tuning, fromUser);
    }

    @Override
    public void onReturnToApp(@NonNull String returnTag) {
        Handler h = new Handler();
        // Waits 2000 ms before asking for a review; canShowDialog is checked when the delay ends,
        // not now.
        h.postDelayed(this::maybeRequestReview, 2000);
    }

    @Override
    public void closeTuningSelector() {
        modeController.exitTuningSelectorMode();
    }

    @Override
    protected void onProStatusChanged(boolean proUser) {
        // Going pro hides the support entry, replaces the banner and drops the pending demo
        // prompt. Losing pro resets the temperament to equal tempered and re-runs the license
        // gate. If the gate passes, it requests consent, shows the support entry and shows the
        // GoPro dialog for any pending demo, tagged with the demo title.
        TrailSdk.get().setLicenseType(proUser ? LicenseType.LIFETIME : LicenseType.FREE);
        if (proUser) {
            navigationListener.setExtraItemsVisible(false);
            tunerController.replaceBanner();
            this.pendingDemoTitle = null;
        } else {
            AppServices.getTuningPreferences(this)
                    .setTemperament(Temperament.equalTempered);
            if (checkLicense()) {
                tunerController.requestConsent(createLicenseChecker());
                navigationListener.setExtraItemsVisible(true);
                if (this.pendingDemoTitle != null && canShowDialog()) {
                    GoProFragment gp = GoProFragment.newInstance("demo");
                    gp.show(getSupportFragmentManager(), pendingDemoTitle);
                    this.pendingDemoTitle = null;
                }
            }
        }
    }

    @Override
    public final boolean isProVersionSupported(long pro_version_code) {
        // Version codes of 61 and above count as supported; isProVersionOutdated is the exact
        // negation, so 60 is outdated and 61 is not.
        return pro_version_code >= 61;
    }

    @Override
    public final boolean isProVersionOutdated(long pro_version_code) {
        return !isProVersionSupported(pro_version_code);
    }

    @Override
    public final void setPendingDemo(@Nullable String demoTitle) {
        this.pendingDemoTitle = demoTitle;
    }

    @Override
    public final void onDemoExpired(@NonNull String demoTitle) {
        createInfoDialog(R.string.go_pro_demo_expired)
                .show();
    }

    @Override
    public final void onDemoStarted(@NonNull String demoTitle) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        // Stores naming convention 0 only when the user has never stored one, then shows the
        // started message.
        if (!p.contains("pref_note_naming_convention")) {
            NamingConventionDefaults.saveNamingConvention(p, 0);
        }
        createInfoDialog(R.string.go_pro_demo_started)
                .show();
    }

    @Override
    public boolean canShowDialog() {
        // Checked before showing dialogs, so none is shown between onSaveInstanceState and
        // onPostResume or while the activity is finishing.
        return !this.stateSaved && !this.isFinishing();
    }

    @Override
    public final void onDemoResumed(@NonNull String demoTitle) {
    }

    @Override
    public void showMessage(String message) {
        // Posting defers the toast to a later message on this thread's looper instead of showing
        // it inside the caller.
        new Handler().post(() -> showToast(message));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notation preferences and the tuning are reloaded on every resume, so preference changes
        // made while away take effect on return.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        NamingConventionDefaults.setDefaultNamingConvention(prefs, getResources().getConfiguration().locale);
        applyNotationPrefs(prefs);
        modeController.reloadTuning();
        tunerController.resumeBanner();
    }

    public static void applyNotationPrefs(SharedPreferences prefs) {
        // Flats come from pref_accidental_notation (default false) and the notation from
        // NamingConventionDefaults; NoteNames is fetched through getInstance, so every user of
        // that instance sees the change.
        NoteNames nn = NoteNames.getInstance();
        nn.setFlats(prefs.getBoolean("pref_accidental_notation", false));
        nn.setNotation(NamingConventionDefaults.getNamingConvention(prefs));
    }

    @Override
    protected void onPause() {
        super.onPause();
        tunerController.pauseBanner();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Set before super so canShowDialog already refuses during the save; the mode is written
        // to the same Bundle that DrawerModeController reads on recreation.
        stateSaved = true;
        super.onSaveInstanceState(outState);
        modeController.saveMode(outState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.stateSaved = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sound note action is left out in sound note mode; the controller calls
        // invalidateOptionsMenu on entering and leaving, so this menu is rebuilt.
        if (!modeController.isSoundNoteMode()) {
            MenuItem mi = menu.add(0, R.id.menu_open_sound_note, 100, R.string.playing_note);
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            mi.setIcon(R.drawable.speaker);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toggle consumes home only while its drawer indicator is enabled; in sound note mode
        // setMode disabled it, so home reaches handleBack and acts as the left arrow.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            if (modeController.handleBack()) {
                return true;
            }
        }

        if (id == R.id.menu_open_sound_note) {
            modeController.enterSoundNoteMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle's indicator in line with the drawer's open or closed state once the
        // activity is fully created.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only code 0x01 is handled here. A denied request shows the rationale when the platform
        // says one should be shown, and otherwise the dialog that leads to app settings. An empty
        // permissions array shows nothing.
        if (requestCode == 0x01) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // permission granted, do nothing!
                return;
            }
            if (permissions.length > 0) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    showPermissionRationale();
                } else {
                    showPermissionDeniedDialog();
                }
            }
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
