/*
 * Runs the tuner screen. A TunerController built in onCreate reports back through the TunerView
 * methods here. Its readings, signal levels and running state are posted to the UI thread through
 * a Handler, which updates the note wheel, the sharp/flat indicators and the level meter. Each
 * reading is also copied into a fragment-scoped TunerViewModel, whose LiveData feeds the two
 * nested pager pages, a VU meter and a pitch chart. Preference values reach the controller through
 * LiveData observers registered in onCreate, and through a SharedPreferences listener held from
 * onResume to onPause. Widget fields are assigned in onCreateView, so the methods that use them
 * need the view to exist.
 */
package com.gartetec.tuner.ui;

import app.services.AppServices;
import app.services.TuningPreferences;

import music.audio.Note;
import music.audio.Pitch;
import screen.ScreenWake;

import tuner.PitchDetector;
import tuner.SettingsReader;
import tuner.SettingsWriter;
import tuner.TunerController;
import tuner.TunerEngine;
import tuner.TunerView;
import tuner.TuningDirection;

import tuner.audio.TonePlayer;

import tuner2.AudioReader;
import tuner2.Temperament;
import tuner2.Tuning;

import ui.TuningSettingsPanel;

import scheduling.AudioScheduler;
import release.ReleaseTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;
import com.gartetec.tuner.R;
import com.gartetec.tuner.settings.TemperamentListFragment;
import com.gartetec.tuner.widget.NoteWheel;
import com.gartetec.tuner.widget.PitchChartView;
import com.gartetec.tuner.widget.SharpFlatIndicator;
import com.gartetec.tuner.widget.SignalPresentView;
import com.gartetec.tuner.widget.SlidePanel;
import com.gartetec.tuner.widget.StartStopView;
import com.gartetec.tuner.widget.TargetNoteLayout;
import com.gartetec.tuner.widget.VUMeter;
import com.gartetec.tuner.widget.VUMeterDigital;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

/**
 * Fragment showing the tuner display.
 */
public class TunerFragment extends Fragment
        implements TunerView, TemperamentListFragment.TemperamentSelectedListener {
    /**
     * Plays reference tones at 48000 Hz. It is created in onCreate and handed to the controller,
     * and onResume sets its instrument from the "currentinstrument" preference.
     */
    private TonePlayer tonePlayer;
    /**
     * Declared as TunerEngine but holds the TunerController built in onCreate. User actions such
     * as the start/stop button, mode icon and string taps all go through it.
     */
    private TunerEngine tunerController;

    /**
     * View model for tuner display.
     * Holds data state and survives configuration changes (not including process death).
     */
    public static class TunerViewModel extends ViewModel {
        /**
         * Plain fields holding the latest reading. The page observers read these fields rather
         * than the emitted value, so updateReading assigns all of them before it sets centsData.
         */
        private Note note;
        private int cents;
        private Spanned frequencyText;
        private Spanned centsText;
        private TuningDirection tuneState;
        private Tuning tuning;

        /**
         * Both start at false, so the pages show an idle, no-signal state before the first update
         * arrives.
         */
        final MutableLiveData<Boolean> runningState = new MutableLiveData<>(false);
        final MutableLiveData<Boolean> signalDetected = new MutableLiveData<>(false);
        /**
         * Has no initial value, so its observers run only once a first reading has been stored.
         */
        final MutableLiveData<Integer> centsData = new MutableLiveData<>();
        /** Incremented on setting new tuning. **/
        final MutableLiveData<Integer> tuningChangeCount = new MutableLiveData<>(0);

        /** Updates pitch detection reading values. **/
        public void updateReading(Note note, int cents, Spanned frequencyText,
                                  Spanned centsText, TuningDirection tuneState) {
            this.note = note;
            this.cents = cents;
            this.frequencyText = frequencyText;
            this.centsText = centsText;
            this.tuneState = tuneState;

            // Set last because observers run synchronously inside setValue and read the fields
            // above. setValue must run on the main thread, and updateReading is reached only from
            // the posted updateNoteDisplay.
            centsData.setValue(cents);
        }

        public void setTuning(Tuning tuning) {
            this.tuning = tuning;
            // The counter only signals a change; observers read the tuning field itself. It starts
            // at 0, so the unboxing here never meets null, and clearDisplay passes a null tuning
            // through this same path.
            tuningChangeCount.setValue(tuningChangeCount.getValue() + 1);
        }

        public void setRunning(boolean running) {
            runningState.setValue(running);
        }

        public void setSignalDetected(boolean detected) {
            signalDetected.setValue(detected);
        }
    }

    /**
     * Returns the default when the theme lacks the attribute. A resourceId of 0 means the
     * attribute holds a literal color in data. Otherwise it references a color resource, which
     * ContextCompat resolves for this context.
     */
    private static int resolveThemeColor(int attr, Context context, int defaultColor) {
        TypedValue valueText = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, valueText, true)) {
            if (valueText.resourceId == 0) {
                return valueText.data; // Not a resource reference.
            } else {
                return ContextCompat.getColor(context, valueText.resourceId);
            }
        }

        return defaultColor;
    }
    private VUMeterDigital levelMeter;
    private SignalPresentView signalView;

    private ImageView modeIcon;
    private SharpFlatIndicator flatIndicator;
    private SharpFlatIndicator sharpIndicator;
    private TargetNoteLayout targetLayout;
    private NoteWheel noteWheel;
    private StartStopView startStopView;

    private ViewPager2 viewPager;

    /**
     * Kept so applyPreferences can redraw the target views after a preference change; null means
     * no tuning is shown.
     */
    private Tuning instrument;
    private boolean autoMode;
    /**
     * Last manual string selection. applyInstrument reselects it only while it is below the new
     * tuning's note count.
     */
    private int stringIndex;

    private boolean started = false; // Has attempted to start.
    /**
     * Copied from isShowToggleTuning in applyPreferences. It is read at the next updateRunning,
     * which hides the start/stop control while running unless this flag is true.
     */
    private boolean keepStartStopVisible = false;
    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs the
     * fragment. setSignal, showDeviation and setRunning post through it so that widgets are only
     * touched there.
     */
    private final Handler uiHandler = new Handler();

    private void onImageClicked(View view) {
        tunerController.toggleAutoMode();
    }

    private String frequencyFormat;
    private String centsFormat;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Only the note-naming key causes a redraw here; every other key is ignored by this listener.
     */
    private void onPreferenceChanged(SharedPreferences sharedPref, String key) {
        // Apply UI changes for note naming.
        if ("pref_note_naming_convention".equals(key)) {
            // Re-apply notation preferences.
            TunerActivity.applyNotationPrefs(sharedPref);

            applyPreferences(sharedPref);
        }
    }

    private void applyPreferences(SharedPreferences sharedPref) {
        // The stored string is parsed as a float with "-40" as the default; a non-numeric value
        // throws NumberFormatException.
        double sensitivity = Float.parseFloat(sharedPref.getString("pref_sensitivity", "-40"));

        TuningPreferences prefs = AppServices.getTuningPreferences(getContext());

        tunerController.setThreshold(sensitivity);
        tunerController.setReferenceFrequency(prefs.getReferencePitchValue());
        // Passed through onTemperamentChosen, which ignores it while settingsPanel is still null.
        onTemperamentChosen(prefs.getCurrentTemperament());

        noteWheel.refresh();

        // Re-applying the kept instrument and auto mode redraws the target views after preferences
        // change. This needs targetLayout, modeIcon and noteWheel from onCreateView.
        if (instrument != null) {
            // applyInstrument also restores stringIndex, and setAutoMode restores the icon and
            // greying that go with the kept mode.
            applyInstrument(instrument);
            setAutoMode(autoMode);
        }
        else {
            clearDisplay();
        }

        // Updated after the redraw, so the new value only takes effect on the next running-state
        // change.
        keepStartStopVisible = prefs.isShowToggleTuning();
    }

    /** Applies a pitch reading to the display. */
    private void updateNoteDisplay(Note note, int cents, Spanned frequencyText, Spanned centsText,
                           TuningDirection tuneState) {

        // Runs on the handler's thread, posted from showDeviation, so the widgets and LiveData can
        // be changed directly.
        noteWheel.setMidiNote(note);

        if (this.viewModel != null) {
            this.viewModel.updateReading(note, cents, frequencyText, centsText, tuneState);
        }

        // Highlight levels: flat lights the flat indicator with 1, sharp lights the sharp one with
        // 1, inTune lights both with 2, and none clears both to 0. A null tuneState would make
        // this switch throw NullPointerException.
        switch (tuneState) {
        case none:
            flatIndicator.setHighlighted(0);
            sharpIndicator.setHighlighted(0);
            break;
        case flat:
            flatIndicator.setHighlighted(1);
            sharpIndicator.setHighlighted(0);
            break;
        case inTune:
            flatIndicator.setHighlighted(2);
            sharpIndicator.setHighlighted(2);
            break;
        case sharp:
            flatIndicator.setHighlighted(0);
            sharpIndicator.setHighlighted(1);
            break;
        }
    }

    private TunerViewModel viewModel;
    private TuningSettingsPanel settingsPanel;

    /**
     * Arrives through setSignal's post. The ViewModel copy lets the chart page mirror the signal
     * state.
     */
    private void updateLevel(double loudness, boolean present) {
        levelMeter.setLevel(loudness);
        signalView.setSignalDetected(present);

        if (this.viewModel != null) {
            this.viewModel.setSignalDetected(present);
        }
    }

    /**
     * A null snapshot is skipped, so the controller keeps its current instrument until a real
     * selection arrives.
     */
    private void applyTuningSelection(com.gartetec.tuner.ui.TunerViewModel.Snapshot item) {
        if (item == null) {
            return;
        }
        tunerController.setInstrument(item.tuning, item.fromUser);
    }

    /**
     * A null reference pitch is ignored and the controller keeps its previous frequency.
     */
    private void applyReferencePitch(Float value) {
        if (value != null) {
            tunerController.setReferenceFrequency(value);
        }
    }

    /**
     * Unlike the reference pitch, the value is passed on without a null check.
     */
    private void applyTargetNote(Pitch value) {
        tunerController.setTargetNote(value);
    }

    /**
     * The tuning-pitch always-show preference drives setTuningPitchAlwaysShow.
     */
    private void applyTuningPitchAlwaysShow(Boolean value) {
        tunerController.setTuningPitchAlwaysShow(value);
    }

    /**
     * The transposition always-show preference drives setTranspositionAlwaysShow.
     */
    private void applyTranspositionAlwaysShow(Boolean value) {
        tunerController.setTranspositionAlwaysShow(value);
    }

    private void applyTemperamentAlwaysShow(Boolean value) {
        // Until onCreateView creates the settings panel, this flag is not applied here.
        if (settingsPanel != null) {
            // Forces the temperament section of the panel to stay shown while the flag is true.
            settingsPanel.setForceShow(value);
        }
    }

    private void updateMeterVisibility() {
        // Returns early before onCreateView has found the meter widgets.
        if (levelMeter == null || signalView == null) return;

        // GONE rather than INVISIBLE, so the hidden meters also give up their layout space.
        boolean visible = AppServices.getTuningPreferences(getContext()).isVolumeMeterEnabled();
        if (visible) {
            levelMeter.setVisibility(View.VISIBLE);
            signalView.setVisibility(View.VISIBLE);
        } else {
            levelMeter.setVisibility(View.GONE);
            signalView.setVisibility(View.GONE);
        }
    }

    /**
     * Immutable pair of an audio source and its sample rate, handed to the controller as the
     * target to listen to.
     */
    private static class PitchSourceInfo implements TunerView.TuningTarget
    {
        private final AudioReader.AudioSource source;
        private final double sampleRate;

        PitchSourceInfo(AudioReader.AudioSource source, double sampleRate) {

            this.source = source;
            this.sampleRate = sampleRate;
        }

        @Override
        public double getSampleRate() {
            return sampleRate;
        }

        @Override
        public AudioReader.AudioSource getSource() {
            return source;
        }
    }

    /**
     * <p>Retrieves the audio source for pitch detection.</p>
     * <p>Returns null if an audio source cannot be provided.</p>
     *
     * @return An audio source and its sample rate, or null to indicate not available.
     */
    @Override
    public TunerView.TuningTarget getTuningTarget() {

        AppServices.getServiceMarker();
        try {
            // The same 44100 is given to the recorder and reported as the sample rate, so pitch
            // calculations use the rate the samples were captured at.
            return new PitchSourceInfo(new AudioRecorder(44100), 44100);
        }
        catch (AudioRecorder.RecorderException | IllegalArgumentException | IllegalStateException e) {

            // Creation failures become null, which the documented contract defines as "not
            // available".
            return null;
        }
    }

    /**
     * Shows a message that no target is available.
     */
    @Override
    public void showNoTargetMessage() {
        // getView is null once the view is gone; the message is then dropped.
        View scope = getView();
        if (scope != null) {
            Snackbar.make(scope, R.string.message_no_viable_target, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStartFailed() {
        View scope = getView();
        if (scope != null) {
            Snackbar.make(scope, R.string.message_start_failed, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the detected signal state and level to the UI thread.
     *
     * @param detected True if signal is present.
     * @param level    The signal level.
     */
    @Override
    public void setSignal(boolean detected, double level) {
        // The post captures both arguments. Note that updateLevel takes the level first and the
        // detected flag second.
        uiHandler.post(() -> updateLevel(level, detected));
    }

    @Override
    public void showDeviation(Note note, int cents, double relativeFrequency, TuningDirection direction) {

        // Formatting and HTML parsing run on the calling thread and only the view update is
        // posted. Both format strings are set in onCreateView; String.format throws NullPointerException on
        // a null format.
        Spanned frequencyText = Html.fromHtml(String.format(frequencyFormat, relativeFrequency));
        // %+d always prints a sign, so a reading of 5 cents shows as "+5" and -3 as "-3".
        Spanned centsText = Html.fromHtml(String.format(centsFormat, cents));

        // The Spanned values and the reading are captured in the lambda, so the UI thread applies
        // exactly the values formatted here.
        uiHandler.post(() -> updateNoteDisplay(note, cents, frequencyText, centsText, direction));
    }

    /** Passes the transposition pitch to the settings panel. **/
    @Override
    public void setDisplayedNote(Pitch note) {
        // Dropped until onCreateView has created the settings panel.
        if (settingsPanel != null) {
            settingsPanel.setTransposition(note);
        }
    }

    @Override
    public void showNote(Pitch note, Float value) {
        if (settingsPanel != null) {
            // Hands the panel the reference note and its frequency; nothing happens before the
            // panel exists.
            settingsPanel.setTuningReference(note, value);
        }
    }

    /**
     * Posts a change of running state to the UI thread.
     * @param running True if running (listening).
     */
    @Override
    public void setRunning(boolean running) {
        uiHandler.post(() -> updateRunning(running));
    }

    @Override
    public void setManualString(int selected) {
        // Stored before the layout is updated so that a later applyInstrument can restore the same
        // selection. targetLayout must already exist.
        stringIndex = selected;
        targetLayout.selectIndex(stringIndex);
    }

    @Override
    public void requestRecordPermission() {
        // Null while detached, in which case the request is dropped.
        TunerActivity activity = (TunerActivity)getActivity();
        if (activity != null) {
            activity.requestRecordPermission();
        }
    }

    @Override
    public boolean hasRecordPermission() {

        TunerActivity activity = (TunerActivity)getActivity();
        // Reports no permission while the fragment has no activity.
        return activity != null && activity.hasRecordPermission();
    }

    @Override
    public void setInstrument(Tuning target) {

        // Stored first so applyPreferences can reapply the same tuning after a preference change.
        instrument = target;
        applyInstrument(target);
    }

    @Override
    public void clearDisplay() {
        // Hides the targets and mode icon. Setting instrument to null makes later applyPreferences
        // calls clear the display again instead of redrawing.
        targetLayout.setVisibility(View.GONE);
        modeIcon.setVisibility(View.GONE);
        noteWheel.resetItemWidth();
        instrument = null;

        if (viewModel != null) {
            // Tells the pages there is no tuning, which hides their slide indicators.
            viewModel.setTuning(null);
        }

        // Rebuilds the options menu. requireActivity throws IllegalStateException if the fragment
        // is not attached.
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onTemperamentChosen(Temperament temperament) {

        if (settingsPanel != null) {
            settingsPanel.setTemperament(temperament);
        }
    }

    @Override
    public void setAutoMode(boolean isAuto) {

        autoMode = isAuto;
        // Volume-on icon in auto mode and volume-off in manual mode; the icon click toggles the
        // mode through the controller.
        modeIcon.setImageResource(isAuto ? R.drawable.ic_volume_up_black_24dp : R.drawable.ic_volume_off_black_24dp);
        // In manual mode the unselected target notes are greyed out; in auto mode none are.
        targetLayout.setGreyOutInactive(!isAuto);
    }

    /**
     * Sets the running state from model.
     * @param running The running state.
     */
    private void updateRunning(boolean running) {

        // The start/stop widget exists only after onCreateView; the meters below are checked the
        // same way.
        if (startStopView != null) {
            startStopView.setActive(running);

            // The control is hidden only while running and keepStartStopVisible is false; stopping
            // always shows it again.
            if (running && !keepStartStopVisible) {
                startStopView.setVisibility(View.GONE);
            }
            else {
                startStopView.setVisibility(View.VISIBLE);
            }
        }

        // Stopping drops the signal light and sets the meter back to its floor, so no stale level
        // stays on screen.
        if (!running) {
            // After set to off, clear meters.
            if (signalView != null) {
                signalView.setSignalDetected(false);
            }

            if (levelMeter != null) {
                levelMeter.resetToFloor();
            }
        }

        if (viewModel != null) {
            viewModel.setRunning(running);
        }

        // The screen is kept awake only while listening.
        ScreenWake.setKeepScreenOn(getActivity(), running);
    }

    private void applyInstrument(Tuning tunable) {

        // Tapping a target note calls selectString on the controller with that string.
        targetLayout.setNotes(tunable, tunerController::selectString);
        noteWheel.setTuning(tunable);

        // Guards against a selection from a longer tuning. For example, index 5 with a four-note
        // tuning is left unselected here.
        if (stringIndex < tunable.getNotes().length) {
            targetLayout.selectIndex(stringIndex);
        }

        targetLayout.setVisibility(View.VISIBLE);

        if (viewModel != null) {
            viewModel.setTuning(tunable);
        }

        // The auto/manual icon is shown only when the tuning has more than one note to choose
        // from.
        if (tunable.getNotes().length > 1) {
            modeIcon.setVisibility(View.VISIBLE);
        }
        else {
            modeIcon.setVisibility(View.GONE);
        }
    }

    //=================================================================
    //	L I F E C Y C L E  M E T H O D S
    //=================================================================

    /** The constructor sets this fragment to have a menu. */
    public TunerFragment() {
        // Declares a menu as early as construction; onCreate repeats the same call.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Captured for the anonymous reader below. On a first creation the bundle is null and
        // every read returns its default.
        final Bundle savedState = state;

        setHasOptionsMenu(true);

        tonePlayer = new TonePlayer(AppServices.getSoundFont(getContext()),
                48000, new AudioScheduler(48000), new ReleaseTask());

        // The controller gets this fragment as its TunerView, so its callbacks land in the methods
        // above.
        tunerController = new TunerController(new PitchDetector(), this, tonePlayer,
                new SettingsReader() {

                    @Override
                    public boolean getBoolean(String key, boolean defaultValue) {
                        return savedState != null ? savedState.getBoolean(key, defaultValue) : defaultValue;
                    }

                    @Override
                    public int getInt(String key, int defaultValue) {
                        return savedState != null ? savedState.getInt(key, defaultValue) : defaultValue;
                    }
                }
        );

        // Observe tuning selection changes.
        com.gartetec.tuner.ui.TunerViewModel sharedModel = new ViewModelProvider(requireActivity()).get(com.gartetec.tuner.ui.TunerViewModel.class);
        // This model comes from the requireActivity() owner, while viewModel below is scoped to this fragment.
        sharedModel.getLiveState().observe(this, this::applyTuningSelection);

        // Fragment-scoped, so the nested pages reach the same instance through
        // requireParentFragment.
        this.viewModel = new ViewModelProvider(this).get(TunerViewModel.class);

        // These observers are bound to the fragment lifecycle. They deliver the current values
        // once it starts and stop when it is destroyed.
        TuningPreferences preferences = AppServices.getTuningPreferences(getContext());

        preferences.getReferencePitch().observe(this, this::applyReferencePitch);
        preferences.getTranspositionPitch().observe(this, this::applyTargetNote);
        preferences.getTuningPitchAlwaysShow().observe(this, this::applyTuningPitchAlwaysShow);
        preferences.getTranspositionAlwaysShow().observe(this, this::applyTranspositionAlwaysShow);
        preferences.getTemperamentAlwaysShow().observe(this, this::applyTemperamentAlwaysShow);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem slotItem = menu.add(Menu.NONE, R.id.action_toggle_required_option, Menu.NONE, R.string.flip_tuner_label);
        slotItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Shows the off icon when page 1 is current and the on icon otherwise. onPageScrolled
        // invalidates the menu so the icon follows the page.
        slotItem.setIcon(viewPager.getCurrentItem() == 1 ? R.drawable.ic_toggle_off_black_24dp : R.drawable.ic_toggle_on_black_24dp);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_toggle_required_option) {
            int currentPage = viewPager.getCurrentItem();
            // 1 - page swaps between the two pages: 0 becomes 1 and 1 becomes 0.
            final int requiredPage = 1 - currentPage;
            viewPager.setCurrentItem(requiredPage);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tuner, container, false);

        String sharp = "\u266F";
        String flat = "\u266D";

        noteWheel = view.findViewById(R.id.pitchSlider);
        sharpIndicator = view.findViewById(R.id.sharpIndicator);
        flatIndicator = view.findViewById(R.id.flatIndicator);

        signalView = view.findViewById(R.id.signal_present);
        sharpIndicator.setText(sharp);
        flatIndicator.setText(flat);

        levelMeter = view.findViewById(R.id.levelMeter);
        // The level meter spans -60 to -10; resetToFloor starts it at the bottom of that range.
        levelMeter.setRange(-60.0, -10.0);
        levelMeter.resetToFloor();

        viewPager = view.findViewById(R.id.view_pager);

        final TuningPreferences tuningPreferences = AppServices.getTuningPreferences(getContext());
        // From here on, the settingsPanel null checks pass, so panel updates are no longer
        // dropped.
        settingsPanel = new TuningSettingsPanel(this, getParentFragmentManager(), view, tuningPreferences);

        ViewPager2.OnPageChangeCallback pageListener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position is saved on every scroll callback, so the pager reopens on the last
                // page through the setCurrentItem call below.
                tuningPreferences.setTuningView(position);

                if (positionOffset == 0) {
                    // Refresh the menu icon once the page has settled.
                    TunerFragment.this.requireActivity().invalidateOptionsMenu();
                }
            }
        };

        TunerPagerAdapter adapter = new TunerPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(pageListener);
        // false selects the saved page without the scroll animation.
        viewPager.setCurrentItem(tuningPreferences.getTuningView(), false);

        // Shrink neighbouring pages.
        viewPager.setPageTransformer((page, position) -> {
            // Scale follows distance from center, with a 0.85 floor. For example, position -0.1
            // gives 0.9, 0.1 gives 0.9, and 0.5 gives 0.5, which is raised to 0.85.
            float primaryScale = Math.max(0.85f, position < 0
                        ? 1 + position
                        : Math.abs(1 - position));

            page.setScaleX(primaryScale);
            page.setScaleY(primaryScale);
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight() * 0.5f);
        });

        WormDotsIndicator dotsIndicator = view.findViewById(R.id.dots_indicator);
        dotsIndicator.setViewPager2(viewPager);

        // Add a listener to start/stop recording button.
        startStopView = view.findViewById(R.id.startStopView);
        // The start/stop button toggles listening through the controller, which reports back
        // through setRunning.
        startStopView.setListener(tunerController::toggleListening);

        targetLayout = view.findViewById(R.id.targetNotes);
        modeIcon = view.findViewById(R.id.modeIcon);

        modeIcon.setOnClickListener(this::onImageClicked);

        // The mask drops the alpha byte so the color formats as six hex digits; for example,
        // 0xFF03DAC5 becomes "#03DAC5".
        int highlightColor = resolveThemeColor(R.attr.colorAccent, requireContext(), Color.CYAN) & 0xffffff;

        String color = String.format("#%06X", highlightColor);
        // The doubled %% survives this first format as %.1f, which showDeviation fills with the
        // frequency; centsFormat does the same with %+d.
        frequencyFormat = String.format("<font color=\"%s\">%%.1f</font> %s", color, getString(R.string.frequency_units));
        centsFormat = String.format("<font color=\"%s\">%%+d</font> %s", color, getString(R.string.cents_units));

        updateMeterVisibility();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the footer's click listener while paused.
        View stoppableView = requireActivity().findViewById(R.id.footer);
        stoppableView.setOnClickListener(null);

        // Stops listening, which in turn reports setRunning(false) and clears the meters and the
        // screen-wake flag.
        tunerController.stop();

        // Nulling the field stops a second onPause from unregistering again. It also lets onResume register a
        // fresh listener.
        if (preferenceListener != null) {

            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .unregisterOnSharedPreferenceChangeListener(preferenceListener);
            preferenceListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getActivity();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Needs the widgets from onCreateView, which runs before onResume.
        applyPreferences(sharedPref);
        // The tone player's instrument defaults to 1 when the preference was never written.
        tonePlayer.setInstrument(sharedPref.getInt("currentinstrument", 1));
        updateMeterVisibility();

        // The listener is kept in a field because SharedPreferences holds registered listeners
        // only weakly. The field is also what onPause unregisters.
        preferenceListener = (prefs, key) -> onPreferenceChanged(prefs, key);
        sharedPref.registerOnSharedPreferenceChangeListener(preferenceListener);

        // Toggle listening on the first resume, or whenever recording is permitted.
        if (hasRecordPermission() || !started) {
            // started is set before the toggle, so even a failed start counts as the first
            // attempt.
            started = true;
            tunerController.toggleListening();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Runs the base save first, then adds the controller's own keys to the same bundle.
        super.onSaveInstanceState(outState);

        // The keys written here are the ones the SettingsReader in onCreate reads back from the saved
        // Bundle.
        tunerController.saveState(new SettingsWriter() {
            @Override
            public void putBoolean(String key, boolean value) {
                outState.putBoolean(key, value);
            }

            @Override
            public void putInt(String key, int value) {
                outState.putInt(key, value);
            }
        });
    }

    /**
     * Pager page that draws the VU meter and the two slide indicators from the parent's
     * TunerViewModel.
     */
    public static class VuMeterFragment extends Fragment {
        private SlidePanel leftIndicator;
        private SlidePanel rightIndicator;

        /**
         * Mirrors the string-hints preference and starts true; the indicators show only while this
         * is true and the tuning is enabled.
         */
        private boolean active = true;

        /**
         * Reads the reading from the model fields instead of the cents argument. The left panel
         * shows when the note is sharp and the right panel when it is flat.
         */
        private void updateMeter(VUMeter meter, TunerViewModel model, Integer cents) {
            if (meter != null) {
                meter.update(model.cents, model.tuneState, model.frequencyText, model.centsText);
            }

            leftIndicator.animateShown(model.tuneState == TuningDirection.sharp);
            rightIndicator.animateShown(model.tuneState == TuningDirection.flat);
        }

        private void updateIndicators(TunerViewModel model, Integer tuningChangeCount) {

            // A null tuning, as set by clearDisplay, hides both indicators.
            if (model.tuning != null) {
                rightIndicator.setShown(active && model.tuning.isEnabled());
                leftIndicator.setShown(active && model.tuning.isEnabled());
            }
            else {
                rightIndicator.setShown(false);
                leftIndicator.setShown(false);
            }
        }

        private void setActive(TunerViewModel model, Boolean state) {
            // Acts only on an actual change and recomputes visibility from the current tuning.
            if (state != active) {
                active = state;
                boolean enabled = model.tuning != null && model.tuning.isEnabled();
                rightIndicator.setShown(active && enabled);
                leftIndicator.setShown(active && enabled);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_vu_meter, container, false);

            // requireParentFragment yields the TunerFragment, so this is the same model instance
            // the parent fills.
            TunerViewModel tunerViewModel = new ViewModelProvider(requireParentFragment()).get(TunerViewModel.class);

            VUMeter meter = view.findViewById(R.id.vu_meter);

            if (meter != null) {
                meter.setRange(100.0f);
                // Starts the needle at -50 before any reading arrives; the model's text and state
                // may still be null at this point.
                meter.update(-50.0, tunerViewModel.tuneState,
                             tunerViewModel.frequencyText, tunerViewModel.centsText);
            }

            leftIndicator = new SlidePanel(view, view.findViewById(R.id.leftIndicator), Gravity.LEFT);
            rightIndicator = new SlidePanel(view, view.findViewById(R.id.rightIndicator), Gravity.RIGHT);

            // Bound to the view lifecycle, so these observers are removed when the page's view is
            // destroyed.
            tunerViewModel.centsData.observe(getViewLifecycleOwner(), c -> updateMeter(meter, tunerViewModel, c));
            tunerViewModel.runningState.observe(getViewLifecycleOwner(), r -> { if (meter != null) meter.setRunning(r); });
            tunerViewModel.tuningChangeCount.observe(getViewLifecycleOwner(), c -> updateIndicators(tunerViewModel, c));

            TuningPreferences preferences = AppServices.getTuningPreferences(getContext());
            // The string-hints preference switches the indicators through setActive.
            preferences.getStringHintsEnabled().observe(getViewLifecycleOwner(), e -> setActive(tunerViewModel, e));
            return view;
        }
    }

    /** Uses settings to control chart notation. **/
    public static class PitchChartFragment extends Fragment {

        /**
         * Held in a field because SharedPreferences keeps registered listeners only weakly;
         * onDestroyView unregisters it.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

        private void onPrefChanged(SharedPreferences sp, PitchChartView view, SharedPreferences prefs, String key) {

            // Either notation key reapplies the global notation and then redraws the chart's
            // labels.
            if ("pref_note_naming_convention".equals(key) || "pref_accidental_notation".equals(key)) {
                // Re-apply notation preferences.
                TunerActivity.applyNotationPrefs(sp);

                Context ctx = getContext();
                // Skips the redraw while the fragment is detached.
                if (ctx != null) {
                    view.applyNotation(ctx);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_chart, container, false);

            TunerViewModel viewModel = new ViewModelProvider(requireParentFragment()).get(TunerViewModel.class);
            // The root of the chart layout itself is cast to PitchChartView.
            PitchChartView pitchChart = (PitchChartView)view;

            // Each new reading redraws the chart from the model's note, cents and tuning
            // direction.
            viewModel.centsData.observe(getViewLifecycleOwner(),c -> {
                if (pitchChart != null) {
                    pitchChart.setReading(viewModel.note, viewModel.cents, viewModel.tuneState);
                }
            });

            viewModel.signalDetected.observe(getViewLifecycleOwner(),s -> {
                if (pitchChart != null) {
                    pitchChart.setSignalDetected(s);
                }
            });

            viewModel.runningState.observe(getViewLifecycleOwner(),r -> {
                if (pitchChart != null) {
                    pitchChart.setIsTuning(r);
                }
            });

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext());
            // Wraps onPrefChanged with the chart view captured, so the listener can redraw it.
            prefListener = (sp, key) -> onPrefChanged(sharedPref, pitchChart, sp, key);
            sharedPref.registerOnSharedPreferenceChangeListener(prefListener);

            return view;
        }

        @Override
        public void onDestroyView() {
            // The listener is unregistered here because onCreateView registered it, and the field keeps it
            // reachable until then.
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .unregisterOnSharedPreferenceChangeListener(prefListener);
            // The listener is removed before the base class tears down the view.
            super.onDestroyView();
        }
    }
}
