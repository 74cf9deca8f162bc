package audio;

import app.audio.soundfont.SoundFontReader;
import app.audio.soundfont.Voice;
import app.audio.soundfont.VoiceRenderer;

import buffer.SampleBuffer;
import convert.SampleConverter;

import music.audio.AudioBuffer;
import music.audio.Note;

import tuner.audio.TuningAudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * Plays a tuning's strings with the first preset (piano) of a sound font, each for the length of
 * the sample buffer, through its own 16-bit mono AudioTrack. Rendering and writing run on a
 * playback thread; errors there go to the error handler. A new playback ends the one before.
 */
public class SoundFontRenderer implements TuningAudio {
	private final VoiceRenderer voices;
	private final SampleBuffer buffer;
	private final int sampleRate;
	private final SampleConverter converter;
	private final Consumer<Exception> errorHandler;
	private final Object lock = new Object();
	private Note[] notes = new Note[0];
	private int[] cents = new int[0];
	/**
	 * The track of the current playback, null while silent. A playback thread runs while its track
	 * is this one.
	 */
	private AudioTrack track;
	private boolean inTurn;
	private Thread thread;

	private interface Job {
		void run(AudioTrack track);
	}

	public SoundFontRenderer(InputStream soundFont, SampleBuffer buffer, int sampleRate,
			SampleConverter converter, Consumer<Exception> errorHandler) throws IOException {
		SoundFontReader reader = new SoundFontReader();
		try {
			reader.load(soundFont);
		} finally {
			soundFont.close();
		}
		voices = new VoiceRenderer(new Voice(sampleRate, false), reader.getData());
		voices.selectPreset(0);
		this.buffer = buffer;
		this.sampleRate = sampleRate;
		this.converter = converter;
		this.errorHandler = errorHandler;
	}

	@Override
	public void setStrings(Note[] notes, int[] cents) {
		synchronized (lock) {
			this.notes = notes;
			this.cents = cents;
		}
	}

	@Override
	public void start(IntConsumer onString) {
		play(true, t -> playInTurn(t, onString));
	}

	@Override
	public void stop() {
		synchronized (lock) {
			track = null;
		}
	}

	@Override
	public boolean isPlaying() {
		synchronized (lock) {
			return track != null && inTurn;
		}
	}

	@Override
	public void playString(Note note, int cents) {
		play(false, t -> write(t, note, cents));
	}

	private boolean isCurrent(AudioTrack t) {
		synchronized (lock) {
			return track == t;
		}
	}

	/**
	 * The strings are read afresh for each tone, so edits made while playing are heard.
	 */
	private void playInTurn(AudioTrack t, IntConsumer onString) {
		for (int i = 0; isCurrent(t); i++) {
			Note[] strings;
			int[] offsets;
			synchronized (lock) {
				strings = notes;
				offsets = cents;
			}
			if (strings.length == 0) {
				return;
			}
			int index = i % strings.length;
			onString.accept(index);
			write(t, strings[index], offsets[index]);
		}
	}

	/**
	 * Writes in pieces of 50 ms, so a stop is heard within one piece.
	 */
	private void write(AudioTrack t, Note note, int offset) {
		int frames = converter.convert(
				voices.renderWithOffset(note, 127, buffer.getFrameCount() * 1000L / sampleRate, offset),
				buffer);
		int piece = sampleRate / 20;
		for (int from = 0; from < frames && isCurrent(t); from += piece) {
			t.write(buffer.getBytes(), from * 2, Math.min(piece, frames - from) * 2);
		}
	}

	/**
	 * The track is made here, so a failure to open it reaches the caller. The thread waits for the
	 * one before, which shares the renderer and the buffer.
	 */
	private void play(boolean inTurn, Job job) {
		int size = Math.max(8000, AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioTrack t = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size,
				AudioTrack.MODE_STREAM);
		if (t.getState() == AudioTrack.STATE_UNINITIALIZED) {
			t.release();
			throw new IllegalStateException("Failed to initialise audio");
		}
		synchronized (lock) {
			track = t;
			this.inTurn = inTurn;
			Thread previous = thread;
			thread = new Thread(() -> run(previous, t, job));
			thread.start();
		}
	}

	private void run(Thread previous, AudioTrack t, Job job) {
		try {
			if (previous != null) {
				previous.join();
			}
			t.play();
			job.run(t);
		} catch (Exception e) {
			errorHandler.accept(e);
		} finally {
			synchronized (lock) {
				if (track == t) {
					track = null;
				}
			}
			t.stop();
			t.release();
		}
	}
}
