package tuner;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ShadowAudioTrack hands byte writes to its audio data listeners but leaves float writes (the
 * app's AudioTrackSink writes PCM_FLOAT) unshadowed: this passes them on as little-endian bytes.
 */
@Implements(AudioTrack.class)
public class FloatAudioTrackShadow extends ShadowAudioTrack {
    @Implementation
    protected int native_write_float(float[] data, int offset, int size, int format, boolean blocking) {
        ByteBuffer bytes = ByteBuffer.allocate(size * 4).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asFloatBuffer().put(data, offset, size);
        native_write_byte(bytes.array(), 0, size * 4, format, blocking);
        return size;
    }
}
