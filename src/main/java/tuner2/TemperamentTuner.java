/*
 * Maps notes to frequencies and back relative to referenceFrequency, shifting each pitch class by
 * its cent offset. The offsets array is kept as given and read on each call.
 */
package tuner2;

import music.audio.Note;
import music.audio.NoteCents;
import music.audio.Tuner;

public class TemperamentTuner implements Tuner{
	private static final double semitoneRatio = Math.pow(2, 1d/12);
	private final double referenceFrequency;
	private final double[] centOffsets;
	private final int searchRadius;

	public TemperamentTuner(double referenceFrequency, double[] centOffsets) {
		this.referenceFrequency = referenceFrequency;
		this.centOffsets = centOffsets;
		double max = 0;
		for(double c : centOffsets) max = Math.max(max, Math.abs(c));
		// The search covers enough neighbours to reach a note moved by the largest offset: 150
		// cents gives a radius of 2.
		searchRadius = Math.max(1, (int)Math.ceil(max/100));
	}

	private double frequencyOf(int pitch, double cents) {
		int pitchClass = Math.floorMod(pitch, 12);
		double centOffset = centOffsets[pitchClass];
		return referenceFrequency * Math.pow(semitoneRatio, pitch + (cents + centOffset) / 100);
	}

	@Override
	public double frequency(Note note) {
		return frequencyOf(note.semitonesFromA4, 0);
	}

	@Override
	public double frequencyWithCents(Note note, double cents) {
		return frequencyOf(note.semitonesFromA4, cents);
	}

	@Override
	public double frequencyOfMidi(int midi) {
		return frequencyOf(Note.toSemitonesFromA4(midi), 0);
	}

	@Override
	public NoteCents noteFromFrequency(double freq) {
		// This is the MIDI-style number of the nearest equal-tempered note, taking the reference
		// as 69. Example: 445 Hz at a 440 Hz reference is about 19.6 cents, which rounds to 69.
		int center = (int) Math.round(music.audio.EqualTemperament.ratioToCents(freq / referenceFrequency) / 100 + 69);
		double smallestDifference = Double.MAX_VALUE;
		int closestPitch = -1;
		double pitchFrequency = 0;
		for(int i = center - searchRadius; i <= center + searchRadius; i++) {
			// The added offset keeps the remainder non-negative for negative pitches.
			int pitchClass = (i + 123) % 12;
			// i + 123 is congruent to i − 69 mod 12, so MIDI 69 uses centOffsets[0], matching
			// frequencyOf for semitonesFromA4 = 0.
			double pitch = i + centOffsets[pitchClass] / 100;
			double f = referenceFrequency * Math.pow(2, (pitch - 69) / 12);
			double diff = Math.abs(music.audio.EqualTemperament.ratioToCents(freq / f));
			if(diff < smallestDifference) {
				closestPitch = i;
				pitchFrequency = f;
				smallestDifference = diff;
			}
		}
		Note closest = Note.fromMidi(closestPitch);
		double cents = music.audio.EqualTemperament.ratioToCents(freq / pitchFrequency);
		return new NoteCents(closest, cents);
	}
}
