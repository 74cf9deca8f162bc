package app.audio.soundfont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import music.audio.AudioBuffer;
import music.audio.Note;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstrumentsSoundFontTest {

	/** Frequency from the first to the last upward zero crossing. */
	private static double frequency(AudioBuffer buffer) {
		double first = -1, last = 0;
		int crossings = 0;
		for (int i = 1; i < buffer.getFrameCount(); i++) {
			float a = buffer.getSample(i - 1, 0), b = buffer.getSample(i, 0);
			if (a <= 0 && b > 0) {
				last = i - 1 + a / (a - b);
				if (first < 0) first = last;
				crossings++;
			}
		}
		return (crossings - 1) * 44100 / (last - first);
	}

	private static float peak(AudioBuffer buffer, int from, int to) {
		float peak = 0;
		for (int i = from; i < to; i++) peak = Math.max(peak, Math.abs(buffer.getSample(i, 0)));
		return peak;
	}

	private static byte[] font() throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Instruments.SF2")) {
			return in.readAllBytes();
		}
	}

	/** Renders C5 for a second with the saw preset of this font. */
	private static AudioBuffer saw(byte[] font) throws Exception {
		SoundFontReader reader = new SoundFontReader();
		reader.load(new ByteArrayInputStream(font));
		VoiceRenderer renderer = new VoiceRenderer(new Voice(44100, false), reader.getData());
		renderer.selectPreset(2);
		return renderer.render(Note.fromMidi(72), 127, 1000);
	}

	/** The saw with these generators (type, amount, ...) put first in its preset zone. */
	private static AudioBuffer sawWith(int... generators) throws Exception {
		byte[] font = font();
		String tags = new String(font, StandardCharsets.ISO_8859_1);
		int at = tags.indexOf("pgen") + 16, added = 2 * generators.length;
		ByteBuffer patched = ByteBuffer.allocate(font.length + added).order(ByteOrder.LITTLE_ENDIAN);
		patched.put(font, 0, at);
		for (int value : generators) patched.putShort((short) value);
		patched.put(font, at, font.length - at);
		// The RIFF, pdta and pgen sizes grow, and the closing preset bag starts after the new records.
		for (int size : new int[] {4, tags.indexOf("pdta") - 4, tags.indexOf("pgen") + 4})
			patched.putInt(size, patched.getInt(size) + added);
		int closingBag = tags.indexOf("pbag") + 20;
		patched.putShort(closingBag, (short) (patched.getShort(closingBag) + generators.length / 2));
		return saw(patched.array());
	}

	@Test
	public void eachPresetSoundsAtTheNoteAsked() throws Exception {
		SoundFontReader reader = new SoundFontReader();
		reader.load(RuntimeEnvironment.getApplication().getAssets().open("Instruments.SF2"));
		VoiceRenderer renderer = new VoiceRenderer(new Voice(44100, false), reader.getData());
		Note c5 = Note.fromMidi(72);
		for (int preset = 0; preset < 3; preset++) {
			renderer.selectPreset(preset);
			AudioBuffer tone = renderer.render(c5, 127, 1000);
			assertEquals(44100, tone.getFrameCount());
			assertEquals(Note.frequency(c5), frequency(tone), 0.1);
		}
		renderer.selectPreset(0);
		AudioBuffer piano = renderer.render(c5, 127, 1000);
		assertTrue(peak(piano, 39000, 43000) < 0.01 * peak(piano, 0, 4000));
	}

	@Test
	public void aBufferedStreamLoadsTheFontAndLongFieldsReadUnsigned() throws Exception {
		SoundFontReader reader = new SoundFontReader();
		// A buffered stream skips no further than the bytes in its buffer.
		reader.load(new BufferedInputStream(RuntimeEnvironment.getApplication().getAssets().open("Instruments.SF2"), 16));
		assertEquals(3, reader.getData().getLastPresetIndex());
		assertEquals(0x80000000L, ByteUtil.readUInt32LE(new byte[] {0, 0, 0, (byte) 0x80}, 0));
	}

	@Test
	public void presetGeneratorsAndAnEmptyLoopRenderRight() throws Exception {
		double c5 = Note.frequency(Note.fromMidi(72));
		// attackVolEnv -1200 timecents onto the instrument's unset attack
		assertEquals(c5, frequency(sawWith(34, -1200)), 0.1);
		// scaleTuning -100 cents per key: every key sounds the root, A4
		assertEquals(440, frequency(sawWith(56, -100)), 0.1);
		// initialFilterFc 6000 cents (13500 - 7500) with modEnvToFilterFc -2400 cents
		AudioBuffer filtered = sawWith(8, -7500, 11, -2400);
		assertTrue(peak(filtered, 0, 44100) < 0.5 * peak(saw(font()), 0, 44100));

		byte[] font = font();
		// The saw sample's loop end set to its loop start.
		ByteBuffer samples = ByteBuffer.wrap(font).order(ByteOrder.LITTLE_ENDIAN);
		int saw = new String(font, StandardCharsets.ISO_8859_1).indexOf("shdr") + 8 + 2 * 46;
		samples.putInt(saw + 32, samples.getInt(saw + 28));
		AudioBuffer once = saw(font);
		// It plays the sample once.
		assertTrue(once.getFrameCount() < 300 && peak(once, 0, once.getFrameCount()) > 0.4);
	}

	@Test
	public void aResetEnvelopeIsFullAfterItsAttack() {
		VolumeEnvelope envelope = new VolumeEnvelope();
		envelope.setSustain(-100);
		envelope.setDecay(2);
		envelope.reset();
		assertEquals(1, envelope.getLevel(1), 0);
	}
}
