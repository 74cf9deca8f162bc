/*
 * Keeps a time-ordered list of pitch readings, a filtered list of readings where a note settles,
 * and an animated range in cents taken from recent readings. startSample or markSilent stages a
 * reading for each cycle, endSample appends it, and pruneBefore drops old entries from the front.
 * After each append, the largest deviation of the last second, rounded to steps of 50, becomes the
 * target range. An ObjectAnimator posted to the handler then moves range toward that target. range
 * and targetRange are read and written under the object's monitor.
 */
package com.gartetec.tuner.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;

import java.util.Iterator;
import java.util.LinkedList;

import music.audio.Note;

class DetectedNoteHistory {
    /**
     * Created with the Looper of the constructing thread, so animateRange runs on that thread.
     */
    private final Handler handler = new Handler();
    private final LinkedList<PitchReading> history = new LinkedList<>();
    private final LinkedList<PitchReading> filteredHistory = new LinkedList<>();
    private boolean paused = false;
    /**
     * Range currently displayed, moved by the animator; it starts at the minimum of 50.
     */
    private float range = 50f;
    private int targetRange = 50;
    private ObjectAnimator rangeAnimator;

    /**
     * Reading staged for the current cycle; a later startSample or markSilent replaces it, and
     * endSample consumes it.
     */
    private PitchReading pendingSample;


    private void addSample(PitchReading sample) {
        // A reading enters filteredHistory only if it is active with a direction and matches the
        // MIDI note of the previous entry, which must be active, and if the last directional note
        // before that differs or does not exist.
        if(sample.active && history.size() > 0 && history.getLast().active &&
                sample.direction!= tuner.TuningDirection.none &&
                sample.note.getMidiNumber() == history.getLast().note.getMidiNumber()) {
            Iterator<PitchReading> descendingIterator = history.descendingIterator();
            // Skips the previous entry, which already matches, to find the note played before it.
            descendingIterator.next();
            Note previousPlayedNote = null;
            while(descendingIterator.hasNext()) {
                PitchReading s = descendingIterator.next();
                if(s.active && s.direction!= tuner.TuningDirection.none) {
                    previousPlayedNote = s.note;
                    break;
                }
            }
            // Example: for history A, B, a new B is added because A precedes the last B; a further
            // B then finds B before it and is skipped, so a held note is recorded once.
            if(previousPlayedNote==null ||
                    (previousPlayedNote.getMidiNumber() != sample.note.getMidiNumber()))
                filteredHistory.add(sample);
        }

        history.add(sample);

        // The window is the last second of wall-clock time, including the reading just added.
        int maxMag = maxMagnitudeSince(System.currentTimeMillis() - 1000);
        synchronized (this) {
            // An unchanged target skips the animation; otherwise the animator work is posted to
            // the handler's thread.
            if (maxMag == targetRange) return;
            targetRange = maxMag;
        }
        handler.post(this::animateRange);

    }

    private void animateRange() {
        synchronized (this) {
            Animator previous = rangeAnimator;
            if(previous !=null) {
                // Cancelling the running animator lets the new one start from the current range
                // instead of competing with it.
                previous.cancel();
            }

            // The animator finds setRangeInternal by property name, so renaming that method stops
            // the animation; each run eases from the current value over 250 ms.
            rangeAnimator = ObjectAnimator.ofFloat(this, "rangeInternal", range, targetRange);
            rangeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            rangeAnimator.setDuration(250);
            rangeAnimator.start();
        }
    }

    private int roundToStep(float value)
    {
        // Rounds to the nearest multiple of 50 with 50 as the floor: 74 gives 50, 76 gives 100 and
        // 0 gives 50.
        return Math.max(50, Math.round(value/50f)*50);
    }

    private int maxMagnitudeSince(long since) {
        if(history.size() > 0) {
            Iterator<PitchReading> iterator = history.descendingIterator();
            float max = 0;
            while(iterator.hasNext()) {
                PitchReading sample = iterator.next();
                // Readings are in time order, so the first one older than since ends the scan.
                if(sample.timestamp < since) {
                    break;
                }

                // Silent and directionless readings do not widen the range.
                if(sample.active && sample.direction!= tuner.TuningDirection.none) {
                    max = Math.max(max, Math.abs(sample.cents));
                }
            }
            return roundToStep(max);
        }

        return 50;
    }

    // Called by the range ObjectAnimator through reflection
    @SuppressWarnings("unused")
    @Keep
    private synchronized void setRangeInternal(float newRange) {
        range = newRange;
    }

    public synchronized float getRange() {
        return range;
    }

    long getLastSampleTime() {
        if(history.size()>0) {
            return history.getLast().timestamp;
        }
        return System.currentTimeMillis();
    }

    public LinkedList<PitchReading> getFilteredHistory() {
        // Returns the live list, not a copy, so callers see and can change the stored readings.
        return filteredHistory;
    }

    public LinkedList<PitchReading> getHistory() {
        return history;
    }

    public void startSample(Note note, int cents, tuner.TuningDirection direction) {
        pendingSample = new PitchReading(System.currentTimeMillis(), true, direction, note, cents);
    }

    public void markSilent(boolean signalDetected) {
        // A call with a detected signal leaves any staged reading untouched.
        if(!signalDetected)
            pendingSample = new PitchReading(System.currentTimeMillis(), false, tuner.TuningDirection.none, null, 0);

    }

    public void pruneBefore(long timestamp) {
        if(!paused) {
            // Removes from the front, which relies on readings being appended in time order.
            while (history.size() > 0 && history.getFirst().timestamp < timestamp) {
                history.removeFirst();
            }
            // At least one filtered entry is kept even if it is older than timestamp.
            while (filteredHistory.size() > 1 && filteredHistory.getFirst().timestamp < timestamp) {
                filteredHistory.removeFirst();
            }
        }
    }

    public void endSample() {
        // While paused the staged reading stays pending and nothing is appended.
        if(!paused) {
            PitchReading sample = pendingSample;
            pendingSample = null;

            if (sample != null) addSample(sample);
        }
    }
}
