package buffer;

/**
 * A block of 16-bit little-endian PCM frames, mono, reused for each tone that is written out. Its
 * length is the length of one tone.
 */
public class SampleBuffer {
	private final byte[] bytes;

	public SampleBuffer(int frames) {
		bytes = new byte[frames * 2];
	}

	public int getFrameCount() {
		return bytes.length / 2;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
