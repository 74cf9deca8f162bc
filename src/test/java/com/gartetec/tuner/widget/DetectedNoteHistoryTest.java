/*
 * Feeds DetectedNoteHistory a run of samples, each opened by startSample or markSilent and closed
 * by endSample. The test then checks that the filtered history keeps only note changes, while the
 * full history keeps every sample.
 */
package com.gartetec.tuner.widget;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import music.audio.Note;
import music.audio.Pitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tuner.TuningDirection;

@RunWith(RobolectricTestRunner.class)
public class DetectedNoteHistoryTest {

    @Test
    public void keepsEachNoteChangeOnceInOrder() {
        DetectedNoteHistory history = new DetectedNoteHistory();
        // A note counts once it is heard twice running; silence between two runs of the same note
        // is no change.
        for (String name : new String[]{"A4", "A4", "C5", "C5", "-", "C5", "C5", "A4", "A4"}) {
            if (name.equals("-")) {
                history.markSilent(false);
            } else {
                Note note = Pitch.parse(name).getNote();
                // Every sample uses the same cents (3) and direction, so only the note varies.
                history.startSample(note, 3, TuningDirection.sharp);
            }
            history.endSample();
        }
        List<Integer> changes = new ArrayList<>();
        for (PitchReading reading : history.getFilteredHistory()) {
            changes.add(reading.note.getMidiNumber());
        }
        // 69 is A4 and 72 is C5; the repeats and the silence drop out.
        assertEquals(List.of(69, 72, 69), changes);
        // The full history keeps all nine samples, the silent one included.
        assertEquals(9, history.getHistory().size());
    }
}
