/*
 * Contract for the engine that sounds the tuning note. Callers set its volume, instrument,
 * reference frequency, mode and note, start or stop it, and hear about playing-state changes
 * through PlayingListener.
 */
package com.gartetec.tuner.soundnote;

import music.audio.Note;

import tuner.NoteMode;

public interface PlaybackEngine {
    void setVolume(int volume);

    void setInstrument(int instrument);

    void setReferenceFrequency(float referenceFrequency);

    void setMode(NoteMode mode);

    void setNote(Note note);

    void stop();

    void setPlayingListener(PlayingListener playingListener);

    NoteMode getMode();

    void start();

    int getVolume();

    boolean isPlaying();

    interface PlayingListener {
        void onPlayingChanged(boolean isPlaying);
    }
}
