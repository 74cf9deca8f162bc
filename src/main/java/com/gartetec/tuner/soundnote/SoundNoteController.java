/*
 * Player that the media service drives, joining a tone engine and a tone player to a
 * TunerPresenter. The constructor wraps the engine so that a stop the presenter asks for first
 * runs BasePlayer's stop handling. It then restores the saved instrument and note from default
 * shared preferences and ties the service's foreground notification to the engine's playing state.
 * play and releaseResources start and stop the engine and log an analytics event, and ducking
 * scales the engine volume down and restores it afterwards.
 */
package com.gartetec.tuner.soundnote;

import tuner.audio.TonePlayer;

import music.audio.Note;
import music.audio.Pitch;

import tuner.NoteMode;
import tuner.TunerControls;

import app.playback.BasePlayer;

import trail.TrailSdk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SoundNoteController extends BasePlayer {

    private final TonePlayer tonePlayer;
    private final PlaybackEngine engine;

    private final TunerPresenter controller;

    /** The volume to restore when ducking ends; -1 while not ducked. */
    private int volumeBeforeDucking = -1;

    SoundNoteController(SoundNoteService service, PlaybackEngine engine, TonePlayer tonePlayer) {
        super(service);
        this.engine = engine;
        this.tonePlayer = tonePlayer;
        // All methods forward to engine unchanged, except stop, which runs handleStop(true) first.
        // A stop coming from the presenter's toggle therefore reaches BasePlayer as well as the
        // engine.
        PlaybackEngine controllerEngine = new PlaybackEngine() {

            @Override
            public void setVolume(int volume) {
                engine.setVolume(volume);
            }

            @Override
            public void setInstrument(int instrument) {
                engine.setInstrument(instrument);
            }

            @Override
            public void setReferenceFrequency(float referenceFrequency) {
                engine.setReferenceFrequency(referenceFrequency);
            }

            @Override
            public void setMode(NoteMode mode) {
                engine.setMode(mode);
            }

            @Override
            public void setNote(Note note) {
                engine.setNote(note);
            }

            @Override
            public void stop() {
                SoundNoteController.this.handleStop(true);
                engine.stop();
            }

            @Override
            public void setPlayingListener(PlayingListener playingListener) {
                engine.setPlayingListener(playingListener);
            }

            @Override
            public NoteMode getMode() {
                return engine.getMode();
            }

            @Override
            public void start() {
                engine.start();
            }

            @Override
            public int getVolume() {
                return engine.getVolume();
            }

            @Override
            public boolean isPlaying() {
                return engine.isPlaying();
            }
        };

        controller = new TunerPresenter(controllerEngine, tonePlayer);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
        controller.setInstrument(preferences.getInt("currentinstrument", 1));
        int octave = preferences.getInt("currentoctave", 4);
        // The saved note name and octave are joined and parsed back, so "A" and 4 give A4, which
        // is also the default. SoundNoteMenu.saveSettings writes these same keys.
        Pitch autoTune = Pitch.parse(preferences.getString("currentnote", "A") + octave);
        // Passing false applies no octave shift and plays nothing, so restoring settings stays
        // silent.
        controller.setAutoTune(autoTune, false);
        // Keeps the service in the foreground only while the engine reports that it is playing.
        engine.setPlayingListener(isPlaying -> {
            if (isPlaying) {
                service.startForegroundNotification();
            } else {
                service.stopForegroundNotification();
            }
        });
    }

    void releaseTonePlayer() {
        tonePlayer.release();
    }

    TunerControls getController() {
        return controller;
    }

    public void attachView(SoundNoteMenu view) {
        controller.attachView(view);
    }

    void detachView() {
        controller.detachView();
    }

    @Override
    protected boolean isPlaying() {
        return engine.isPlaying();
    }

    @Override
    public void play() {
        TrailSdk.get().trackEvent("sound_note_started");
        engine.start();
    }

    @Override
    protected void releaseResources() {
        TrailSdk.get().trackEvent("sound_note_stopped");
        engine.stop();
    }

    /**
     * Stops both audio objects. Releasing the tone player is left to releaseTonePlayer.
     */
    @Override
    public void destroy() {
        tonePlayer.stop();
        engine.stop();
    }

    /**
     * The tone has no pause: it stops, and the service and its notification stay.
     */
    @Override
    public void pause() {
        handleStop(false);
    }

    /**
     * While ducked the tone plays at a fifth of its volume; the end of ducking restores it.
     */
    @Override
    public void setVolumeDucked(boolean ducked) {
        // Only the first ducked call saves the volume, and only the first unducked call restores
        // it, so repeated calls in the same direction change nothing. Integer division means 80
        // becomes 16, and any volume below 5 becomes 0.
        if (ducked && volumeBeforeDucking < 0) {
            volumeBeforeDucking = engine.getVolume();
            engine.setVolume(volumeBeforeDucking / 5);
        } else if (!ducked && volumeBeforeDucking >= 0) {
            engine.setVolume(volumeBeforeDucking);
            volumeBeforeDucking = -1;
        }
    }

    public void setLooping(boolean looping) {
    }
}
