package tuner;

import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * ShadowAudioTrack hands byte writes to its audio data listeners but leaves float writes (the
 * app's AudioTrackSink writes PCM_FLOAT) unshadowed: this passes them on as little-endian bytes.
 * Its listener keeps what the tracks play, silence left out.
 */
@Implements(AudioTrack.class)
public class FloatAudioTrackShadow extends ShadowAudioTrack {
    private static final List<Float> played = new ArrayList<>();
    private static final OnAudioDataWrittenListener collector = (track, data, format) -> {
        FloatBuffer floats = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
        synchronized (played) {
            while (floats.hasRemaining()) {
                float sample = floats.get();
                if (sample != 0) played.add(sample);
            }
        }
    };

    @Implementation
    protected int native_write_float(float[] data, int offset, int size, int format, boolean blocking) {
        ByteBuffer bytes = ByteBuffer.allocate(size * 4).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asFloatBuffer().put(data, offset, size);
        native_write_byte(bytes.array(), 0, size * 4, format, blocking);
        return size;
    }

    /** Starts keeping what is played. */
    public static void record() {
        played.clear();
        removeAudioDataListener(collector);
        addAudioDataListener(collector);
    }

    /** Waits for a 1.5 s tone at 48000 Hz to be played and returns its frequency. */
    public static double toneFrequency() throws InterruptedException {
        for (int tries = 0; tries < 200 && played.size() < 70000; tries++) {
            Thread.sleep(50);
        }
        synchronized (played) {
            assertTrue(played.size() >= 70000);
            int first = -1, last = -1, crossings = 0;
            for (int i = 1; i < played.size(); i++) {
                if (played.get(i - 1) <= 0 && played.get(i) > 0) {
                    crossings++;
                    last = i;
                    if (first < 0) first = i;
                }
            }
            return (crossings - 1) * 48000.0 / (last - first);
        }
    }
}
