package convert;

import buffer.SampleBuffer;

import music.audio.AudioBuffer;

/**
 * Turns float samples (-1 to 1) into the 16-bit PCM that an AudioTrack plays; louder samples are
 * clipped.
 */
public class SampleConverter {

	/**
	 * Converts channel 0 of source from its first frame into target, as many frames as both hold.
	 * Returns the number of frames converted.
	 */
	public int convert(AudioBuffer source, SampleBuffer target) {
		byte[] bytes = target.getBytes();
		int frames = Math.min(source.getFrameCount(), target.getFrameCount());
		for (int i = 0; i < frames; i++) {
			float sample = Math.max(-1f, Math.min(1f, source.getSample(i, 0)));
			int value = Math.round(sample * 32767);
			bytes[2 * i] = (byte) value;
			bytes[2 * i + 1] = (byte) (value >> 8);
		}
		return frames;
	}
}
