/*
 * Presenter that keeps the tuning state and pushes it to two audio objects and an optional
 * SoundNoteView. currentNote holds the sounding note, already shifted by the transposition, while
 * the view is shown the note with that shift removed; setAutoTune and setPitch convert between the
 * two. Playing state comes from the engine's listener. attachView pushes all state into a new view
 * at once, and after that each setter updates the view while one is attached.
 */
package com.gartetec.tuner.soundnote;

import tuner.NoteMode;
import tuner.TunerControls;

import music.audio.Note;
import music.audio.Pitch;

import tuner2.Temperament;

public class TunerPresenter implements TunerControls {

    private static final Pitch REFERENCE_NOTE = Pitch.parse("A4");

    /**
     * The transposition pitch from setPitch, which the view shows while transposition is not 0.
     */
    private Pitch note;
    private int transposition = 0;
    private Note currentNote = Pitch.MIDDLE_C.getNote();
    private float referenceFrequency = 440f;
    private Temperament tuning = Temperament.equalTempered;
    private int instrument;
    private boolean active = false;

    private SoundNoteView view;

    private final PlaybackEngine engine;
    private final ToneSource tone;

    public TunerPresenter(PlaybackEngine engine, ToneSource tone) {
        this.note = Pitch.MIDDLE_C;
        this.engine = engine;
        this.tone = tone;
        engine.setPlayingListener(this::updateActive);
    }

    private Note applyAutoTune(Pitch autoTune, Note note, boolean autoTuneEnabled) {
        Note autoTuneNote = autoTune.getNote();
        int diff = autoTuneNote.semitonesBetween(note);
        if (autoTuneEnabled) {
            // Shift the picked pitch by an octave when it is more than half an octave from the note,
            // keeping it inside the allowed octave range.
            if (Math.abs(diff) < 12) {
                // These octave bounds match updateDisplay's ranges: a transposition above 13
                // semitones makes the top octave 6, and one below -13 makes the bottom octave 2.
                int maxOct = transposition > 13 ? 6 : 7;
                int minOct = transposition < -13 ? 2 : 1;
                // For example, with diff -8 at octave 4 and no transposition, -8 < -6 and 4 < 7,
                // so transposeInterval is called with last argument 1. A PitchException leaves the
                // pitch as picked.
                if (diff < -6 && autoTune.getOctave() < maxOct) {
                    try {
                        autoTune = autoTune.transposeInterval(autoTune, autoTune, 1);
                    } catch (Pitch.PitchException ignored) {
                    }
                } else if (diff > 6 && autoTune.getOctave() > minOct) {
                    try {
                        autoTune = autoTune.transposeInterval(autoTune, autoTune, -1);
                    } catch (Pitch.PitchException ignored) {
                    }
                }
            }
        }
        return autoTune.getNote();
    }

    private void updateActive(boolean value) {
        if (view != null) {
            view.setActive(value);
        }
    }

    private void bindView(SoundNoteView view) {
        this.view.setActive(isPlaying());
        updateDisplay(view);
        view.setTemperament(tuning);
        updateAutoTune(view);
        view.setInstrument(instrument);
        // The view gets the note with the transposition removed.
        view.setNote(currentNote.transpose(-transposition));
        view.setVolume(engine.getVolume());
        view.setNoteMode(engine.getMode());
    }

    private void setCurrentNote(Note currentNote) {
        this.currentNote = currentNote;
        // Both audio objects get the sounding note. The panel is rechecked because its visibility
        // depends on the note's MIDI number.
        engine.setNote(currentNote);
        tone.setNote(this.currentNote);
        if (view != null) {
            updateAutoTune(view);
        }
    }

    private boolean isPlaying() {
        return engine.isPlaying();
    }

    private void updateDisplay(SoundNoteView view) {
        if (transposition == 0) {
            view.setTransposition(null);
        } else {
            view.setTransposition(note);
        }
        // For example, transposition 14 gives octaves 1 to 6, -14 gives 2 to 7, and anything from
        // -13 to 13 gives 1 to 7.
        if (transposition > 13) {
            view.setOctaveRange(1, 6);
        } else if (transposition < -13) {
            view.setOctaveRange(2, 7);
        } else {
            view.setOctaveRange(1, 7);
        }

        Pitch referencePitch;
        try {
            referencePitch = REFERENCE_NOTE.transposeInterval(note, Pitch.MIDDLE_C, 0);
        } catch (Pitch.PitchException ex) {
            // The checked PitchException is rethrown unchecked, so it propagates out of the
            // calling setter.
            throw new RuntimeException(ex);
        }
        // The frequency is shown when active is set or when it differs from 440 by more than 0.1
        // Hz: 442 is shown, while 440.05 passes null.
        if (active || Math.abs(referenceFrequency - 440f) > .1) {
            view.setTuningReference(referencePitch, referenceFrequency);
        } else {
            view.setTuningReference(referencePitch, null);
        }
    }

    private void updateAutoTune(SoundNoteView view) {
        // With instrument 0, a note with MIDI number 48 shows the panel and one with 50 hides it.
        // Any other instrument always hides it.
        boolean hasAutotune = instrument == 0 && currentNote.getMidiNumber() < 50;
        view.setPanelVisible(hasAutotune);
    }

    @Override
    public void setVolume(int volume) {
        engine.setVolume(volume);
        // Both audio objects get the same volume, so they stay level.
        tone.setVolume(volume);
        if (view != null) {
            view.setVolume(volume);
        }
    }

    @Override
    public void setInstrument(int instrument) {
        this.instrument = instrument;
        engine.setInstrument(instrument);
        tone.setInstrument(instrument);
        if (view != null) {
            view.setInstrument(instrument);
            updateAutoTune(view);
        }
    }

    @Override
    public void setReferenceFrequency(float referenceFrequency) {
        this.referenceFrequency = referenceFrequency;
        // Only the engine follows the reference frequency; ToneSource has no setter for it.
        engine.setReferenceFrequency(referenceFrequency);
        if (view != null) {
            updateDisplay(view);
        }
    }

    @Override
    public void setMode(NoteMode mode) {
        engine.setMode(mode);
        tone.setMode(mode);
        if (view != null) {
            view.setNoteMode(mode);
        }
    }

    @Override
    public void setActive(boolean value) {
        this.active = value;
        if (view != null) {
            updateDisplay(view);
        }
    }

    @Override
    public void toggle() {
        // A failing start is caught, so the play button returns to inactive and an error is shown.
        if (!isPlaying()) {
            try {
                engine.start();
            } catch (Exception ex) {
                if (view != null) {
                    view.setActive(false);
                    view.showError();
                }
            }
        } else {
            stopEngine();
        }
    }

    @Override
    public void setPitch(Pitch pitch) {
        int diff = pitch.getNote().semitonesBetween(Pitch.MIDDLE_C.getNote());
        // Removes the old shift and applies the new one: going from transposition 2 to a pitch
        // with diff 5 moves the note by 3. This must run before transposition is updated.
        setCurrentNote(currentNote.transpose(diff - transposition));
        this.note = pitch;
        this.transposition = diff;
        if (view != null) {
            updateDisplay(view);
        }
    }

    @Override
    public void setTemperament(Temperament temperament) {
        this.tuning = temperament;
        if (view != null) {
            view.setTemperament(temperament);
        }
    }

    @Override
    public void setAutoTune(Pitch autoTune, boolean selected) {
        // Undoes the transposition to match what the picker shows, applies the octave choice, and
        // then shifts the result back.
        Note newNote = applyAutoTune(autoTune, currentNote.transpose(-transposition), selected);
        setCurrentNote(newNote.transpose(transposition));
        try {
            // A preview plays only for a user pick, when selected is true, and only while the
            // engine is silent.
            if (!isPlaying() && selected) {
                tone.play(null);
            }
        } catch (Exception ex) {
            if (view != null) {
                view.showError();
            }
        }
        if (view != null) {
            view.setNote(newNote);
        }
    }

    public void attachView(SoundNoteView view) {
        this.view = view;
        if (this.view != null) {
            bindView(view);
        }
    }

    public void stopEngine() {
        // Through SoundNoteController's wrapper, this stop also runs BasePlayer's stop handling.
        engine.stop();
    }

    public void detachView() {
        // Later state changes skip the view until attachView is called again.
        this.view = null;
    }
}
