/*
 * Tests that, in manual mode on a transposing instrument, the controller shows the written string
 * note and the frequency that note sounds at. A recording view keeps the last reading it receives,
 * and the assertions read that reading after the tuning, target and mode are set.
 */
package tuner;

import static org.junit.Assert.assertEquals;

import music.audio.Note;
import music.audio.Pitch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tuner2.Tuning;

@RunWith(RobolectricTestRunner.class)
public class TunerControllerTest {

    /** Keeps the last reading the controller shows. */
    private static class View implements TunerView {
        Note note;
        int cents;
        double hz;

        /**
         * Keeps note, cents and frequency and drops the direction, so the test can check what was
         * shown last.
         */
        public void showDeviation(Note note, int cents, double hz, TuningDirection direction) {
            this.note = note;
            this.cents = cents;
            this.hz = hz;
        }

        /**
         * The other callbacks do nothing. The permission check always answers true.
         */
        public void setManualString(int index) {}
        public void clearDisplay() {}
        public TuningTarget getTuningTarget() { return null; }
        public boolean hasRecordPermission() { return true; }
        public void onStartFailed() {}
        public void requestRecordPermission() {}
        public void setAutoMode(boolean auto) {}
        public void setDisplayedNote(Pitch pitch) {}
        public void setInstrument(Tuning tuning) {}
        public void setRunning(boolean running) {}
        public void setSignal(boolean signal, double level) {}
        public void showNote(Pitch pitch, Float hz) {}
        public void showNoTargetMessage() {}
    }

    @Test
    public void manualModeTargetSoundsAtConcertPitch() {
        View view = new View();
        TunerController controller = new TunerController(new PitchDetector(), view, null, null);
        // Six strings, E2 up to E4.
        controller.setInstrument(Tuning.parse("Guitar,=,E2,=,A2,=,D3,=,G3,=,B3,=,E4"), true);
        // A B-flat instrument: the written E2 sounds as D2.
        controller.setTargetNote(Pitch.parse("Bb3"));
        // The reading is taken from the view after this toggle.
        controller.toggleAutoMode();
        assertEquals(Pitch.parse("E2").getNote(), view.note);
        // The frequency must match D2 to within 0.01 Hz.
        assertEquals(Note.frequency(Pitch.parse("D2").getNote()), view.hz, 0.01);
    }
}
