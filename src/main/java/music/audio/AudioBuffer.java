/*
 * Holds interleaved float audio, with all channels of a frame stored next to each other, and
 * offers copy, mix, clear, scale and PCM16 decoding over it. Frame positions are multiplied by the
 * channel count to reach array indices. mix and copyFrom refuse a buffer with a different channel
 * count. The size field counts samples rather than frames, so getFrameCount divides it back by the
 * channel count.
 */
package music.audio;

public class AudioBuffer {
	private float[] samples;
	private int size;
	private int channels;

	private AudioBuffer(int size, int channels) {
		samples = new float[size * channels];
		this.size = samples.length;
		this.channels = channels;
	}

	/**
	 * Interleaved layout: in stereo, frame 3 channel 1 is at index 3 * 2 + 1 = 7.
	 */
	private int indexOf(int frame, int chan) {
		return frame * channels + chan;
	}

	public static AudioBuffer copy(AudioBuffer copyFrom) {
		AudioBuffer buf = create(copyFrom.getFrameCount(), copyFrom.channels);
		buf.copyFrom(copyFrom, 0, 0, copyFrom.getFrameCount());
		return buf;
	}

	public static AudioBuffer createMono(int bufSize) {
		return create(bufSize, 1);
	}

	public static AudioBuffer create(int frames, int channels) {
		return new AudioBuffer(frames, channels);
	}

	public void mix(AudioBuffer source, int srcStart, int destStart, int size) {
		if (source.channels != channels)
			throw new UnsupportedOperationException(
					"Channels don't match");

		// Adds sample by sample into this buffer. Starts and size are in frames, so with 2
		// channels a size of 4 frames touches 8 floats.
		int srcIndex = srcStart * channels;
		int destIndex = destStart * channels;
		int max = size * channels;

		for (int i = 0; i < max; i++)
			samples[destIndex++] += source.samples[srcIndex++];
	}

	public int getChannels() {
		return channels;
	}

	public void readPcm16(byte[] bytes, int offsetBytes, int frameOffset,
			int sizeBytes) {
		// Each byte pair, low byte first, fills the next array slot counting from frameOffset,
		// which is used directly as an array index.
		for (int i = offsetBytes; i < offsetBytes + sizeBytes; i += 2) {
			samples[frameOffset++] = PcmCodec.decodeSampleFloat(bytes[i],
					bytes[i + 1]);
		}
	}

	public void copyFrom(AudioBuffer buf, int offset, int destFrame, int size) {
		if (buf.channels != channels)
			throw new UnsupportedOperationException(
					"Channels don't match");

		System.arraycopy(buf.samples, offset * channels,
				samples, destFrame * channels, size * channels);
	}

	public int getFrameCount() {
		return size / channels;
	}

	public float[] getSamples() {
		return samples;
	}

	/**
	 * Grows the array only when needed, to at least double its old length, and never shrinks it. A
	 * new array starts zeroed and the previous samples are not carried over. size always becomes
	 * the requested frames times channels.
	 */
	public void resize(int bufSize) {
		int newLength = bufSize * channels;
		if (newLength > samples.length) {
			samples = new float[Math.max(samples.length * 2, newLength)];
		}
		size = newLength;
	}

	public float getSample(int frame, int chan) {
		return samples[indexOf(frame, chan)];
	}

	public void scale(double scaleFactor) {
		// Covers only size samples, so after a shrinking resize the slots past size stay
		// untouched.
		for (int i = 0; i < size; i++) {
			samples[i] *= scaleFactor;
		}
	}

	public void setSample(int frame, int chan, float val) {
		samples[indexOf(frame, chan)] = val;
	}

	public void clear(int start, int size) {
		for (int i = start * channels; i < (start + size) * channels; i++)
			samples[i] = 0;
	}
}
