/*
 * Supplies the media notification's metadata for the tone player: a colour from the app resources,
 * a fixed title and small icon, and no subtitle or large icon.
 */
package com.gartetec.tuner.soundnote;

import android.content.Context;
import android.graphics.Bitmap;
import com.gartetec.tuner.R;

import app.playback.MediaMetadataSource;

class SoundNoteInfo implements MediaMetadataSource {

    private final Context context;

    SoundNoteInfo(Context context) {
        this.context = context;
    }

    public static MediaMetadataSource create(Context context) {
        return new SoundNoteInfo(context);
    }

    @Override
    public int getColor() {
        return context.getResources().getColor(R.color.sound_note_notification);
    }

    @Override
    public CharSequence getTitle() {
        // The title is a literal string rather than a resource, so it is not localized.
        return "Pitched Tuner";
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public Bitmap getLargeIcon() {
        return null;
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.ic_sound_note_notification;
    }
}
