/*
 * Builds the tone player's notification on top of BaseNotificationProvider, with SoundNoteInfo
 * metadata and a single play/stop action.
 */
package com.gartetec.tuner.soundnote;

import androidx.core.app.NotificationCompat;
import com.gartetec.tuner.R;

import app.playback.BaseNotificationProvider;

class SoundNoteNotificationHelper extends BaseNotificationProvider {

    private final SoundNoteService service;

    public SoundNoteNotificationHelper(SoundNoteService service) {
        super(service, SoundNoteInfo.create(service),
                service.getString(R.string.sound_note_channel_name),
                service.getString(R.string.sound_note_channel_description),
                "pitchedtuner");
        this.service = service;
    }

    @Override
    protected int[] getActionIndices() {
        // Index 0 is the one play/stop action that customizeBuilder adds.
        return new int[]{0};
    }

    @Override
    protected void customizeBuilder(NotificationCompat.Builder builder, boolean isPlaying) {
        // The icon shows stop while playing and play otherwise. The play_stop action is what
        // SoundNoteService's receiver turns into toggle.
        builder
                .addAction(new NotificationCompat.Action(
                        isPlaying ? R.drawable.ic_stop_white_24dp : R.drawable.ic_play_white_24dp,
                        service.getString(R.string.play_stop),
                        createContentIntent("com.gartetec.tuner.action.play_stop")));
    }

    @Override
    protected String getBroadcastAction() {
        // This is the same action that SoundNoteService's receiver maps to stop.
        return "com.gartetec.tuner.action.end_playback";
    }

    @Override
    protected void addActions(NotificationCompat.Builder builder) {
        // Do nothing.
    }
}
