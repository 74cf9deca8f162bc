package tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gartetec.tuner.soundnote.ToneSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import music.audio.Note;
import music.audio.Pitch;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import release.ReleaseTask;
import scheduling.AudioScheduler;
import tuner.audio.TonePlayer;
import tuner2.AudioReader;
import tuner2.Tuning;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloatAudioTrackShadow.class)
public class TunerControllerTest {
    private static final Tuning GUITAR = Tuning.parse("Guitar,=,E2,=,A2,=,D3,=,G3,=,B3,=,E4");

    /** Keeps the listener the controller gives the detector, to report pitches to it. */
    static class Detector extends PitchDetector {
        PitchDetectorListener listener;

        @Override
        public void setListener(PitchDetectorListener listener) {
            this.listener = listener;
            super.setListener(listener);
        }
    }

    /** Keeps the last reading the controller shows. */
    static class View implements TunerView {
        Note note;
        int cents;
        double hz;
        TuningDirection direction;
        int string = -1;

        public void showDeviation(Note note, int cents, double hz, TuningDirection direction) {
            this.note = note;
            this.cents = cents;
            this.hz = hz;
            this.direction = direction;
        }

        public void setManualString(int index) {
            string = index;
        }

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

    private final Detector detector = new Detector();
    private final View view = new View();
    /** The samples written to the AudioTrack, silence left out. */
    private final List<Float> tone = new ArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, data, format) -> {
        FloatBuffer floats = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
        synchronized (tone) {
            while (floats.hasRemaining()) {
                float sample = floats.get();
                if (sample != 0) tone.add(sample);
            }
        }
    };

    private TunerController controller(ToneSource player) {
        TunerController controller = new TunerController(detector, view, player, null);
        controller.setInstrument(GUITAR, true);
        return controller;
    }

    @After
    public void removeListener() {
        ShadowAudioTrack.removeAudioDataListener(audio);
    }

    @Test
    public void autoModeTargetsTheNearestString() {
        controller(null);
        detector.listener.onPitch(108.0);
        assertEquals(1, view.string);
        assertEquals(Pitch.parse("A2").getNote(), view.note);
        assertEquals(-32, view.cents);
        assertEquals(TuningDirection.flat, view.direction);
    }

    @Test
    public void manualModeTargetSoundsAtConcertPitch() {
        TunerController controller = controller(null);
        // A B-flat instrument: the written E2 sounds as D2.
        controller.setTargetNote(Pitch.parse("Bb3"));
        controller.toggleAutoMode();
        assertEquals(Pitch.parse("E2").getNote(), view.note);
        assertEquals(Note.frequency(Pitch.parse("D2").getNote()), view.hz, 0.01);
    }

    @Test
    public void tappingATargetPlaysTheStringTone() throws Exception {
        ShadowAudioTrack.addAudioDataListener(audio);
        TonePlayer player = new TonePlayer(null, 48000, new AudioScheduler(48000), new ReleaseTask());
        player.setInstrument(1);
        controller(player).selectString(Pitch.parse("A2"), 1);
        // The session's release waits 6.5 s: the tone plays whole.
        shadowOf(Looper.getMainLooper()).idle();
        float[] tone = waitForTone();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        int first = -1, last = -1, crossings = 0;
        for (int i = 1; i < tone.length; i++) {
            if (tone[i - 1] <= 0 && tone[i] > 0) {
                crossings++;
                last = i;
                if (first < 0) first = i;
            }
        }
        assertEquals(110.0, (crossings - 1) * 48000.0 / (last - first), 0.2);
        assertEquals(1, view.string);
    }

    /** The written tone once 1.5 s of it has played. */
    private float[] waitForTone() throws InterruptedException {
        for (int tries = 0; tries < 200 && tone.size() < 70000; tries++) {
            Thread.sleep(50);
        }
        synchronized (tone) {
            assertTrue(tone.size() >= 70000);
            float[] samples = new float[tone.size()];
            for (int i = 0; i < samples.length; i++) samples[i] = tone.get(i);
            return samples;
        }
    }
}
