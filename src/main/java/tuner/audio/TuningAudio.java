package tuner.audio;

import music.audio.Note;

import java.util.function.IntConsumer;

/**
 * Sounds a tuning's strings: all of them in turn until stopped, or one string on request.
 */
public interface TuningAudio {

	/**
	 * Notes and cent offsets are parallel arrays, one entry per string in list order.
	 */
	void setStrings(Note[] notes, int[] cents);

	/**
	 * The listener hears the index of each string as it starts to sound.
	 */
	void start(IntConsumer onString) throws Exception;

	void stop();

	boolean isPlaying();

	void playString(Note note, int cents) throws Exception;
}
