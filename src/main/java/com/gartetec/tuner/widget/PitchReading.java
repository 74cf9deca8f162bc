/*
 * Holds one pitch reading as final fields: when it was taken, whether it was active, its tuning
 * direction, its note and its offset in cents.
 */
package com.gartetec.tuner.widget;

import music.audio.Note;
import tuner.TuningDirection;

class PitchReading {
    final long timestamp;
    final boolean active;
    final TuningDirection direction;
    final Note note;
    final int cents;

    PitchReading(long timestamp,
                 boolean active,
                 TuningDirection direction,
                 Note note,
                 int cents) {
        this.timestamp = timestamp;
        this.active = active;
        this.direction = direction;
        this.note = note;
        this.cents = cents;
    }
}
