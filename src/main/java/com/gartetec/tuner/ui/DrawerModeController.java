/*
 * Keeps the tuner screen's navigation drawer, its overflow mode and the fragments in main_content
 * in step. The constructor either adds the tuner fragment on a fresh start or restores the mode
 * that saveMode stored under "appmode", then wires drawer events and the view model's state to the
 * title. Every mode change goes through setMode, which updates the drawer indicator, ad banner,
 * subtitle and back callback together. The enter and exit methods push or pop back-stack entries
 * and act only while the activity is resumed. The back callback given to setBackCallback is
 * enabled only while handleBack has something to undo.
 */
package com.gartetec.tuner.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.gartetec.tuner.R;
import com.gartetec.tuner.soundnote.SoundNoteFragment;
import com.gartetec.tuner.soundnote.SoundNoteService;

import trail.TrailSdk;
import tuner2.Tuning;

/**
 * Owns the navigation drawer, the overflow mode (none / help / sound note / tuning selector) and
 * the content fragment called "tf" ({@link TunerFragment}).
 */
class DrawerModeController {

    /**
     * Each mode carries its persisted code, the home indicator to show (0 keeps the drawer
     * hamburger), whether the ad panel is enabled, and the subtitle string (0 for none). Only
     * MODE_HELP turns the ad panel off, and only MODE_SOUND_NOTE swaps the indicator and sets a
     * subtitle.
     */
    enum DrawerMode {
        MODE_NONE(0x00, 0, true, 0),
        MODE_HELP(0x01, 0, false, 0),
        MODE_SOUND_NOTE(0x02, R.drawable.arrow_left, true, R.string.playing_sound_notes),
        MODE_TUNING_SELECTOR(0x03, 0, true, 0);

        /**
         * Integer written to the saved-state Bundle; fromBundle switches on this value, not on
         * declaration order, so the stored meaning is fixed per constant.
         */
        private final int code;
        final int indicatorRes;
        final boolean showsPanel;
        final int subtitleRes;

        DrawerMode(int code, int indicatorRes, boolean showsPanel, int subtitleRes) {
            this.code = code;
            this.indicatorRes = indicatorRes;
            this.showsPanel = showsPanel;
            this.subtitleRes = subtitleRes;
        }

        /**
         * Reads with default 0, so a missing key and any unknown value both restore MODE_NONE; for
         * example, a stored 0x02 yields MODE_SOUND_NOTE.
         */
        public static DrawerMode fromBundle(Bundle b, String key) {
            int code = b.getInt(key, 0);
            switch (code) {
                case 0x01:
                    return MODE_HELP;
                case 0x02:
                    return MODE_SOUND_NOTE;
                case 0x03:
                    return MODE_TUNING_SELECTOR;
                default:
                    return MODE_NONE;
            }
        }

        public static void toBundle(DrawerMode mode, Bundle b, String key) {
            b.putInt(key, mode.code);
        }
    }

    private final AppCompatActivity activity;
    private final AdBannerController adBanner;
    private final ActionBarDrawerToggle drawerToggle;
    private final TuningNames titleFormatter;
    private final DrawerLayout drawerLayout;
    private final TextView titleView;
    private final Handler handler;
    private TunerViewModel viewModel;
    private DrawerMode mode = DrawerMode.MODE_NONE;
    private OnBackPressedCallback backCallback;

    /**
     * Views are looked up on the activity, so its content view must already be set; the drawer
     * toggle is shared with the activity so that setMode can switch its indicator.
     */
    DrawerModeController(AppCompatActivity activity,
                         AdBannerController adBanner,
                         ActionBarDrawerToggle drawerToggle,
                         Bundle savedInstanceState) {
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        titleView = activity.findViewById(R.id.drawer_title);
        this.activity = activity;
        this.adBanner = adBanner;
        this.drawerToggle = drawerToggle;
        viewModel = new ViewModelProvider(activity).get(TunerViewModel.class);
        titleFormatter = new TuningNames(activity.getApplicationContext());

        // On a fresh start the tuner fragment is added under tag "tf"; after recreation the
        // fragment manager restores it, so only the mode, title visibility and title arrow are
        // rebuilt here.
        if (savedInstanceState == null) {
            Fragment tf = new TunerFragment();
            activity.getSupportFragmentManager().beginTransaction().add(R.id.main_content, tf, "tf")
                    .commit();
            titleView.setVisibility(View.VISIBLE);
            setMode(DrawerMode.MODE_NONE);
        } else {
            setMode(DrawerMode.fromBundle(savedInstanceState, "appmode"));
            // The title is hidden in sound note mode, matching enterSoundNoteMode, and the tuning
            // selector mode gets back the up arrow that toggleTuningSelector set.
            if (mode == DrawerMode.MODE_SOUND_NOTE) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
            }
            if (mode == DrawerMode.MODE_TUNING_SELECTOR) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        activity.getResources().getDrawable(R.drawable.arrow_up), null);
            }
        }

        // Created on the constructing thread's looper; drawer callbacks post their work to it so
        // that work runs after the current drawer event has finished dispatching.
        handler = new Handler();
        drawerLayout.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        handler.post(() -> DrawerModeController.this.onDrawerOpened());
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }

                    @Override
                    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                        // Any slide beyond 1% pauses ads and anything at or below it resumes them;
                        // for example, an offset of 0.5 pauses and an offset of 0.005 resumes.
                        if (slideOffset > 0.01) {
                            handler.post(adBanner::pauseAds);
                        } else {
                            handler.post(adBanner::resumeAds);
                        }
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        handler.post(() -> DrawerModeController.this.onDrawerClosed());
                    }
                });

        // The observer is bound to the activity's lifecycle, and every new snapshot rewrites the
        // title through updateTitle.
        viewModel.getLiveState().observe(activity, state -> updateTitle(activity, state));
        titleView.setOnClickListener(this::onTitleClicked);
    }

    /**
     * True for an overflow mode or any open drawer.
     */
    public boolean isDrawerOrModeActive() {
        // Must stay in line with handleBack: the back callback is enabled from this value, and
        // handleBack consumes back in exactly these cases.
        return mode == DrawerMode.MODE_SOUND_NOTE
                || mode == DrawerMode.MODE_HELP
                || mode == DrawerMode.MODE_TUNING_SELECTOR
                || drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Applies the current state at once, because setMode may already have run in the constructor
     * before any callback existed.
     */
    void setBackCallback(OnBackPressedCallback callback) {
        this.backCallback = callback;
        notifyBackCallback();
    }

    private void notifyBackCallback() {
        if (backCallback != null) {
            backCallback.setEnabled(isDrawerOrModeActive());
        }
    }

    private void onDrawerClosed() {
        adBanner.resumeAds();
        notifyBackCallback();
    }

    /**
     * Opening the drawer closes the tuning selector so the two are never shown together; each
     * drawer path re-evaluates the back callback because isDrawerOrModeActive depends on the
     * drawer state.
     */
    private void onDrawerOpened() {
        adBanner.pauseAds();
        if (mode == DrawerMode.MODE_TUNING_SELECTOR) {
            exitTuningSelectorMode();
        }
        notifyBackCallback();
    }

    private void onTitleClicked(View v) {
        toggleTuningSelector();
    }

    /**
     * Needs a state snapshot for the selector's starting tuning and a resumed activity. A tap
     * while the selector is open refreshes its list instead of closing it, and taps in sound note
     * or help mode are ignored.
     */
    private void toggleTuningSelector() {
        TunerViewModel.Snapshot state = viewModel.getLiveState().getValue();
        if (state == null) return;
        if (!isResumed()) return;
        if (mode == DrawerMode.MODE_TUNING_SELECTOR) {
            Fragment tuningSelector =
                    activity.getSupportFragmentManager().findFragmentByTag("tuningselector");
            if (tuningSelector instanceof TuningListFragment) {
                ((TuningListFragment) tuningSelector).refresh();
            }
            return;
        }
        if (mode != DrawerMode.MODE_NONE) {
            // sound note or help mode
            return;
        }

        setMode(DrawerMode.MODE_TUNING_SELECTOR);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                activity.getResources().getDrawable(R.drawable.arrow_up), null);
        TuningListFragment fragment = TuningListFragment.newInstance(state.tuning, state.fromUser);
        // The back-stack entry named "tuningselector" is what exitTuningSelectorMode later pops;
        // commitAllowingStateLoss lets the transaction run even after state has been saved.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_up_in, R.anim.slide_up_out, R.anim.slide_up_out, R.anim.slide_down_out)
                .add(R.id.main_content, fragment, "tuningselector")
                .addToBackStack("tuningselector")
                .commitAllowingStateLoss();
    }

    /**
     * Pops the top back-stack entry synchronously, which is expected to be the selector pushed by
     * toggleTuningSelector, then resets the mode and turns the title arrow back down.
     */
    void exitTuningSelectorMode() {
        if (!isResumed()) return;
        if (mode != DrawerMode.MODE_TUNING_SELECTOR) return;

        activity.getSupportFragmentManager().popBackStackImmediate();
        setMode(DrawerMode.MODE_NONE);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                activity.getResources().getDrawable(R.drawable.arrow_down), null);
    }

    /**
     * Help mode blocks entry. An open selector is closed first so that its entry is popped before
     * the sound note fragment replaces the tuner content. The menu is invalidated so that
     * onCreateOptionsMenu drops the sound note action.
     */
    void enterSoundNoteMode() {
        if (!isResumed()) return;
        if (mode == DrawerMode.MODE_HELP) return;
        if (mode == DrawerMode.MODE_SOUND_NOTE) return;
        if (mode == DrawerMode.MODE_TUNING_SELECTOR) {
            exitTuningSelectorMode();
        }

        TrailSdk.get().trackEvent("sound_note_mode_entered");
        drawerLayout.closeDrawer(GravityCompat.START);
        setMode(DrawerMode.MODE_SOUND_NOTE);
        activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_right_out)
                .replace(R.id.main_content, new SoundNoteFragment())
                .addToBackStack("soundnote")
                .commit();
        activity.invalidateOptionsMenu();
        titleView.setVisibility(View.GONE);
    }

    void exitSoundNoteMode() {
        // Sent before the guards, so the end of playback is signalled even when the activity is
        // not resumed or the mode is already different; only the UI steps are skipped then.
        SoundNoteService.sendEndPlaybackBroadcast(activity);

        if (!isResumed()) return;
        if (mode != DrawerMode.MODE_SOUND_NOTE) return;

        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.invalidateOptionsMenu();
        titleView.setVisibility(View.VISIBLE);
        setMode(DrawerMode.MODE_NONE);
    }

    void exitHelpMode() {
        if (!isResumed()) return;
        if (mode != DrawerMode.MODE_HELP) return;

        activity.getSupportFragmentManager().popBackStackImmediate();
        setMode(DrawerMode.MODE_NONE);
    }

    /**
     * Overflow modes take priority over the open drawer; false only when nothing is open, so the
     * caller can fall through to its own handling.
     */
    boolean handleBack() {
        if (mode == DrawerMode.MODE_SOUND_NOTE) {
            exitSoundNoteMode();
            return true;
        } else if (mode == DrawerMode.MODE_HELP) {
            exitHelpMode();
            return true;
        } else if (mode == DrawerMode.MODE_TUNING_SELECTOR) {
            exitTuningSelectorMode();
            return true;
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        } else {
            return false;
        }
    }

    boolean isSoundNoteMode() {
        return mode == DrawerMode.MODE_SOUND_NOTE;
    }

    /**
     * Every mode change passes through here. A nonzero indicatorRes replaces the hamburger with
     * that drawable (arrow_left for sound note), showsPanel switches ads on or off, and the back
     * callback is re-evaluated for the new mode.
     */
    private void setMode(DrawerMode newMode) {
        mode = newMode;
        if (newMode.indicatorRes == 0) {
            drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.setHomeAsUpIndicator(newMode.indicatorRes);
        }
        if (newMode.showsPanel) {
            adBanner.enableAds();
        } else {
            adBanner.disableAds();
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(newMode.subtitleRes);
        }
        notifyBackCallback();
    }

    /**
     * Paired with fromBundle in the constructor through the same "appmode" key.
     */
    void saveMode(Bundle outState) {
        DrawerMode.toBundle(mode, outState, "appmode");
    }

    void reloadTuning() {
        viewModel.reload();
    }

    /**
     * The change reaches the title through the LiveData observer registered in the constructor,
     * not directly.
     */
    void selectTuning(Tuning tuning, boolean fromUser) {
        viewModel.setTuning(tuning, fromUser);
    }

    /**
     * The tuning name is shown only for a tuning the user chose. Otherwise, including when tuning is
     * null, the power_on string is shown.
     */
    private void updateTitle(AppCompatActivity activity, TunerViewModel.Snapshot state) {
        // A null snapshot leaves the current title as it is.
        if (state == null) return;
        if (state.fromUser && state.tuning != null) {
            titleView.setText(titleFormatter.getName(state.tuning));
        } else {
            titleView.setText(activity.getString(R.string.power_on));
        }
    }

    /**
     * RESUMED is the highest lifecycle state, so this is true only while the activity is resumed;
     * the enter and exit methods use it to skip fragment transactions otherwise.
     */
    private boolean isResumed() {
        return activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }
}
