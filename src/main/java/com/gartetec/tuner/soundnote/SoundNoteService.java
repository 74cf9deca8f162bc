/*
 * Media service that owns the tone player's controller. createPlayer builds a ToneGenerator as the
 * playback engine and a TonePlayer as the tone source, and wraps them in a SoundNoteController. It
 * then feeds that controller's presenter from TuningPreferences for as long as the service lives.
 * A receiver registered in onCreate turns the play_stop and end_playback broadcasts from the
 * notification and the screen into toggle and stop on that controller.
 */
package com.gartetec.tuner.soundnote;

import tuner.audio.TonePlayer;
import tuner.audio.ToneGenerator;

import app.audio.soundfont.SoundFont;
import app.services.AppServices;
import app.services.TuningPreferences;
import app.playback.MediaPlaybackService;
import app.playback.MediaPlayer;
import app.playback.NotificationProvider;

import tuner.TunerControls;

import release.ReleaseTask;
import scheduling.AudioScheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;

public class SoundNoteService extends MediaPlaybackService {

    private SoundNoteController controller;

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before createPlayer has built the controller are dropped.
            if (controller == null) {
                return;
            }

            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.gartetec.tuner.action.play_stop")) {
                    controller.toggle();
                } else if (action.equals("com.gartetec.tuner.action.end_playback")) {
                    // end_playback comes from sendEndPlaybackBroadcast and from the notification's
                    // broadcast action.
                    controller.stop();
                }
            }
        }
    };

    public SoundNoteService() {
        super(new PlaybackStates());
    }

    /**
     * The fragment passes this method to PlaybackViewModel.connect as its way to end playback.
     */
    public static void sendEndPlaybackBroadcast(Context context) {
        context.sendBroadcast(new Intent("com.gartetec.tuner.action.end_playback"));
    }

    @Override
    protected NotificationProvider createNotificationProvider() {
        return new SoundNoteNotificationHelper(this);
    }

    @Override
    protected MediaPlayer createPlayer() {
        // Both audio objects below run at 44100 Hz and receive the same saved value through
        // setVolume.
        SoundFont soundFont = AppServices.getSoundFont(getApplication());
        int currentVolume = VolumeMenuController.getSavedVolume(this);

        ToneGenerator toneGenerator = new ToneGenerator(soundFont, 44100, new AudioScheduler(44100)) {
            // Playback starts only after audio focus is granted. If the request fails, start
            // returns with no sound and no error.
            @Override
            public void start() {
                if (SoundNoteService.this.requestAudioFocus()) {
                    super.start();
                }
            }
        };
        toneGenerator.setVolume(currentVolume);

        TonePlayer tonePlayer = new TonePlayer(soundFont, 44100,
                new AudioScheduler(44100), new ReleaseTask());
        tonePlayer.setVolume(currentVolume);

        // The generator becomes the controller's engine and the player becomes its tone source, so
        // TunerPresenter drives both.
        controller = new SoundNoteController(this, toneGenerator, tonePlayer);

        TunerControls tunerController = this.controller.getController();

        TuningPreferences tuningPreferences = AppServices.getTuningPreferences(this);
        // Null reference values are skipped, so the presenter keeps its last frequency, which
        // starts at 440.
        tuningPreferences.getReferencePitch().observe(this, f -> {
            if (f != null) {
                tunerController.setReferenceFrequency(f);
            }
        });
        tuningPreferences.getTemperament().observe(this, tunerController::setTemperament);
        // The transposition pitch reaches setPitch, which shifts the current note and the
        // displayed octave range.
        tuningPreferences.getTranspositionPitch().observe(this, tunerController::setPitch);
        // This flag reaches setActive, which only decides whether the reference frequency is
        // shown.
        tuningPreferences.getTuningPitchAlwaysShow().observe(this, tunerController::setActive);
        // Chord type choices made in the menu's label popup come back here as setMode.
        tuningPreferences.getChordType().observe(this, tunerController::setMode);
        return controller;
    }

    @Override
    public Intent createNotificationIntent() {
        return new Intent(this, SoundNoteService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        // Priority only matters for ordered broadcasts, where it puts this receiver first.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("com.gartetec.tuner.action.play_stop");
        filter.addAction("com.gartetec.tuner.action.end_playback");
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, mirroring its registration after
        // super.onCreate.
        unregisterReceiver(controlReceiver);
        super.onDestroy();
    }

    /**
     * Holds two fixed session states. The first is stopped with play actions at speed 0, and the
     * second is playing with pause and stop actions at speed 1.
     */
    private static class PlaybackStates implements SessionContext {
        private final PlaybackStateCompat pausedState;
        private final PlaybackStateCompat playingState;

        PlaybackStates() {
            pausedState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY)
                    .setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0)
                    .build();

            playingState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_STOP)
                    .setState(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                    .build();
        }
    }
}
