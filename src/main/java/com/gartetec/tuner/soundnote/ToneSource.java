package com.gartetec.tuner.soundnote;

import music.audio.Note;

import tuner.NoteMode;

/**
 * Generates tuning audio.
 */
public interface ToneSource {

    /**
     * Receives the same value as PlaybackEngine.setVolume from TunerPresenter.setVolume.
     */
    void setVolume(int volume);

    /**
     * Sets the instrument by index.
     */
    void setInstrument(int instrument);

    void play(StopCallback callback);

    void setMode(NoteMode mode);

    void setNote(Note note);

    void setDetune(double detune);

    /**
     * Called when the tone has finished.
     */
    interface StopCallback {
        void onDone();
    }
}
