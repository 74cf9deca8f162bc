package com.gartetec.tuner.widget;

import music.audio.Note;
import tuner.TuningDirection;

/**
 * Fixed snapshot of one detected reading at a timestamp. All fields are final.
 */
class PitchReading {
    final long timestamp;
    final boolean active;
    final TuningDirection reading;
    final Note note;
    final int count;

    PitchReading(long timestamp,
                 boolean active,
                 TuningDirection reading,
                 Note note,
                 int count) {
        this.timestamp = timestamp;
        this.active = active;
        this.reading = reading;
        this.note = note;
        this.count = count;
    }
}
