/*
 * Declares the setters a presenter uses to push sound-note state into the screen; the interface
 * holds no state and fixes no call order.
 */
package com.gartetec.tuner.soundnote;

import music.audio.Note;
import music.audio.Pitch;
import tuner.NoteMode;
import tuner2.Temperament;

/**
 * The sound-note screen as TunerPresenter drives it.
 */
public interface SoundNoteView {
    void showError();

    void setActive(boolean active);

    void setTransposition(Pitch transposition);

    /**
     * referenceFrequency is a boxed Float, so null can be passed here, which a primitive float
     * would rule out.
     */
    void setTuningReference(Pitch referencePitch, Float referenceFrequency);

    void setVolume(int volume);

    void setNoteMode(NoteMode mode);

    void setNote(Note note);

    void setOctaveRange(int startOctave, int endOctave);

    void setPanelVisible(boolean visible);

    void setTemperament(Temperament temperament);

    void setInstrument(int index);
}
