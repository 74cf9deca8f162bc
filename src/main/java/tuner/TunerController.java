/*
 * Connects a PitchDetector, a TunerView and a ToneSource. Public methods change fields, then call
 * updateState to republish the snapshot and refreshView to redraw the target note and reference.
 * The detector listener built in the constructor turns each smoothed frequency into a note and a
 * cents deviation: against the nearest or chosen string when an instrument is active, and against
 * the nearest note otherwise. selectString plays a reference tone with detection paused.
 */
package tuner;

import com.gartetec.tuner.soundnote.ToneSource;
import music.audio.EqualTemperament;
import music.audio.Note;
import music.audio.NoteCents;
import music.audio.Pitch;
import tuner2.Tuning;

/**
 * Tuner state machine. Drives a {@link TunerView} and persists via
 * {@link SettingsWriter}.
 *
 * <p>The pitch callback reads one immutable {@link DisplayState} snapshot,
 * published through a volatile field.</p>
 */
public class TunerController implements TunerEngine {
    /**
     * Holds the only fields the pitch callback reads. An instrument is present only while tuning
     * is active.
     */
    private static class DisplayState {
        final boolean autoMode;
        final Tuning instrument;
        final int safeIndex;
        final int noteOffset;

        DisplayState(int noteOffset, Tuning instrument, boolean autoMode, int manualStringIndex) {
            this.noteOffset = noteOffset;
            this.instrument = instrument;
            this.autoMode = autoMode;
            // The manual index is clamped to 0 when there is no instrument or it is out of range,
            // e.g. index 7 on a six-string tuning gives 0.
            this.safeIndex = (instrument == null || manualStringIndex < 0 || manualStringIndex >= instrument.size()) ? 0 : manualStringIndex;
        }
    }

    /**
     * The reference A, which refreshView moves by the interval from middle C to the target note.
     */
    private static final Pitch A4 = Pitch.parse("A4");
    private boolean active;
    private boolean autoMode;
    private boolean tuningPitchAlwaysShow;
    private int manualStringIndex;
    private boolean transpositionAlwaysShow;
    private int noteOffset;
    private final ToneSource player;
    private final TunerView view;
    private final PitchDetector detector;
    private float referenceFrequency;
    private Pitch targetNote;
    private Tuning tuning;
    private volatile DisplayState state;

    public TunerController(PitchDetector detector, TunerView view, ToneSource player, SettingsReader settings) {
        this.noteOffset = 0;
        this.targetNote = Pitch.MIDDLE_C;
        this.referenceFrequency = 440.0f;
        this.active = false;
        this.autoMode = true;
        this.manualStringIndex = 0;
        this.tuningPitchAlwaysShow = false;
        this.transpositionAlwaysShow = false;
        this.state = new DisplayState(0, null, true, 0);
        this.view = view;
        this.player = player;
        this.detector = detector;
        final PitchDetector.PitchDetectorListener listener = new PitchDetector.PitchDetectorListener() {
            @Override
            public void onPitch(double freq) {
                // The volatile field is read once, so one call never mixes values from two
                // snapshots.
                DisplayState snapshot = state;
                // noteOffset in the snapshot is the semitone distance from middle C to the target
                // note.
                int offset = snapshot.noteOffset;
                Tuning instrument = snapshot.instrument;
                NoteCents nc = Note.noteNearest(freq);
                Note heardNote = nc.note;
                // The heard note is shifted by the target offset, so names and string matching use
                // the transposed note.
                Note shiftedNote = heardNote.transpose(offset);
                long nearestStringOffset;
                if (instrument != null) {
                    Note baseNote;
                    // Auto mode picks the string nearest to the shifted note, while manual mode
                    // uses the clamped stored index.
                    int stringIndex = snapshot.autoMode ? instrument.nearestIndex(shiftedNote) : snapshot.safeIndex;
                    Note stringNote = instrument.getNote(stringIndex).getNote().getNote();
                    if (offset != 0) {
                        // The string's note is moved back by the offset and detuned by the
                        // string's cents offset. This gives the frequency to compare the heard one
                        // against.
                        baseNote = stringNote.transpose(-offset);
                    } else {
                        baseNote = stringNote;
                    }
                    double stringOffset = instrument.offsetAt(stringIndex);
                    double stringFreq = Note.frequencyWithCents(baseNote, stringOffset);
                    nearestStringOffset = Math.round(EqualTemperament.ratioToCents(freq / stringFreq));
                    TunerController.this.view.showDeviation(stringNote, (int) nearestStringOffset, freq, toTuningDirection((int) nearestStringOffset));
                    TunerController.this.view.setManualString(stringIndex);
                    return;
                }
                // Without an active instrument, the deviation is the rounded cents from the
                // nearest note.
                nearestStringOffset = Math.round(nc.cents);
                TunerController.this.view.showDeviation(shiftedNote, (int) nearestStringOffset, freq, toTuningDirection((int) nearestStringOffset));
            }

            @Override
            public void onLevel(boolean haveSignal, double level) {
                TunerController.this.view.setSignal(haveSignal, level);
            }

            @Override
            public void onActiveChanged(boolean running) {
                TunerController.this.view.setRunning(running);
            }
        };
        // setListener calls back at once, so the view must already accept setRunning here.
        detector.setListener(listener);
        if (settings != null) {
            restoreSettings(settings);
        }
        // Runs after restoreSettings so the first snapshot carries the restored mode and string.
        updateState();
    }

    private void clearTuning() {
        this.view.clearDisplay();
        // Clearing active drops the instrument from the snapshot, so pitches then show against the
        // nearest note.
        this.active = false;
        updateState();
        refreshView();
    }

    private void startTuning() {
        if (this.tuning != null) {
            // A restored or stale index beyond the string count resets to 0 before publishing.
            if (this.manualStringIndex >= this.tuning.size()) {
                this.manualStringIndex = 0;
            }
            // active must be set before updateState, or the snapshot would still have no
            // instrument.
            this.active = true;
            updateState();
            this.view.setInstrument(this.tuning);
            this.view.setAutoMode(this.autoMode);
            if (!this.autoMode) {
                this.view.setManualString(this.manualStringIndex);
            }
            refreshView();
        }
    }

    private TuningDirection toTuningDirection(int offset) {
        // Within ±5 cents inclusive counts as in tune: -5 gives inTune, -6 flat, 6 sharp.
        if (offset < -5) {
            return TuningDirection.flat;
        }
        if (offset > 5) {
            return TuningDirection.sharp;
        }
        return TuningDirection.inTune;
    }

    /** Resumes detection once tone playback stops. */
    private void onPlayerStopped() {
        this.detector.setPaused(false);
    }

    private void updateState() {
        // Must follow any change to noteOffset, active, tuning, autoMode or manualStringIndex;
        // otherwise the pitch callback keeps using old values.
        this.state = new DisplayState(this.noteOffset, this.active ? this.tuning : null, this.autoMode, this.manualStringIndex);
    }

    private void restoreSettings(SettingsReader settings) {
        // Missing keys keep the constructor defaults, auto mode and string 0. The index is not
        // range-checked here.
        this.autoMode = settings.getBoolean("inAutoMode", this.autoMode);
        this.manualStringIndex = settings.getInt("manualModeTargetString", this.manualStringIndex);
    }

    private void refreshView() {
        // No target note is shown when there is no transposition and it is not always shown.
        if (this.noteOffset == 0 && !this.transpositionAlwaysShow) {
            this.view.setDisplayedNote(null);
        } else {
            this.view.setDisplayedNote(this.targetNote);
        }
        try {
            // A target of middle C leaves this at A4. A PitchException is rethrown unchecked.
            Pitch toneRef = A4.transposeInterval(this.targetNote, Pitch.MIDDLE_C, 0);
            // The frequency is shown when set to always show, or when more than 0.1 Hz away from 440.
            if (this.tuningPitchAlwaysShow || Math.abs(this.referenceFrequency - 440.0f) > 0.1d) {
                // E.g. 440.05 Hz stays hidden unless always shown, while 442 Hz is passed to the
                // view.
                this.view.showNote(toneRef, Float.valueOf(this.referenceFrequency));
            } else {
                this.view.showNote(toneRef, null);
            }
        } catch (Pitch.PitchException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setInstrument(Tuning tuning, boolean autoStart) {
        // Switching to a different tuning forces auto mode. Going from no tuning to one keeps the
        // current mode.
        if (this.tuning != null && !this.tuning.equals(tuning)) {
            this.autoMode = true;
        }
        // Deactivating before updateState removes the old instrument from the snapshot, whichever
        // branch follows.
        this.active = false;
        this.tuning = tuning;
        updateState();
        // An empty tuning is treated as no tuning.
        if (this.tuning != null && this.tuning.size() == 0) {
            this.tuning = null;
            clearTuning();
        } else if (autoStart) {
            startTuning();
        } else {
            clearTuning();
        }
    }

    @Override
    public void setTargetNote(Pitch note) {
        // The snapshot's offset is recomputed here, and the shown note and reference follow
        // through refreshView.
        this.noteOffset = Pitch.MIDDLE_C.getNote().semitonesBetween(note.getNote());
        this.targetNote = note;
        updateState();
        refreshView();
    }

    @Override
    public void setReferenceFrequency(float frequency) {
        this.referenceFrequency = frequency;
        refreshView();
    }

    @Override
    public void setTranspositionAlwaysShow(boolean alwaysShow) {
        this.transpositionAlwaysShow = alwaysShow;
        refreshView();
    }

    @Override
    public void setTuningPitchAlwaysShow(boolean alwaysShow) {
        this.tuningPitchAlwaysShow = alwaysShow;
        refreshView();
    }

    @Override
    public void toggleAutoMode() {
        this.autoMode = !this.autoMode;
        updateState();
        // Only an active instrument updates the view. Active is set only by startTuning when
        // tuning is non-null, so tuning is non-null below.
        if (this.active) {
            this.view.setAutoMode(this.autoMode);
            if (!this.autoMode) {
                this.view.setManualString(this.manualStringIndex);
                music.audio.Note stringBase = this.tuning.getNote(this.manualStringIndex).getNote().getNote();
                double offset = this.tuning.offsetAt(this.manualStringIndex);
                // Switching to manual shows the chosen string at its expected frequency with 0
                // cents and no direction.
                this.view.showDeviation(stringBase, 0, Note.frequencyWithCents(stringBase.transpose(-this.noteOffset), offset), TuningDirection.none);
            }
        }
    }

    @Override
    public void toggleListening() {
        if (this.detector.isRunning()) {
            this.detector.stop();
        } else {
            startListening();
        }
    }

    @Override
    public void setThreshold(double threshold) {
        this.detector.setThreshold(threshold);
    }

    @Override
    public void saveState(SettingsWriter writer) {
        writer.putBoolean("inAutoMode", this.autoMode);
        writer.putInt("manualModeTargetString", this.manualStringIndex);
    }

    @Override
    public void selectString(Pitch tuningNote, int stringIndex) {
        music.audio.Note toneNote = tuningNote.getNote();
        music.audio.Note playbackNote = toneNote.transpose(-this.noteOffset);
        // An out-of-range index or no tuning plays the note without a cents offset.
        double stringOffset = (this.tuning == null || stringIndex < 0 || stringIndex >= this.tuning.size()) ? 0.0d : this.tuning.offsetAt(stringIndex);
        this.player.setNote(playbackNote);
        this.player.setDetune(stringOffset);
        // Detection stays paused while the tone plays; onPlayerStopped resumes it, as does a
        // failed play below.
        this.detector.setPaused(true);
        try {
            this.player.play(() -> onPlayerStopped());
        } catch (Exception e) {
            this.detector.setPaused(false);
            this.view.onStartFailed();
        }
        // The tone is shown even if play failed.
        this.view.showDeviation(toneNote, 0, Note.frequencyWithCents(playbackNote, stringOffset), TuningDirection.none);
        if (this.tuning != null && this.active) {
            this.manualStringIndex = stringIndex;
            updateState();
            this.view.setManualString(stringIndex);
            // Picking a string while an instrument is active switches to manual mode.
            // toggleAutoMode then shows that string again.
            if (this.autoMode) {
                toggleAutoMode();
            }
        }
    }

    @Override
    public void stop() {
        this.detector.stop();
    }

    /** (Re)start listening, prompting for record permission first if needed. */
    public void startListening() {
        if (this.detector.isRunning()) {
            return;
        }
        if (!this.view.hasRecordPermission()) {
            // Returns without starting; listening begins only when startListening or
            // toggleListening is called again once permission exists.
            this.view.requestRecordPermission();
            return;
        }
        TunerView.TuningTarget target = this.view.getTuningTarget();
        if (target != null) {
            this.detector.start(target.getSource(), target.getSampleRate());
        } else {
            this.view.showNoTargetMessage();
        }
    }
}
