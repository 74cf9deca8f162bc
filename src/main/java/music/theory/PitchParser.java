package music.theory;

import music.audio.Pitch;
import tuner2.NoteOffset;

public abstract class PitchParser {
	/*
	 * Parses a string into an array of Pitch objects. The separator is space characters.
	 */
	public static Pitch[] parsePitches(String in) {
		// Without this check "" would split into one empty token instead of giving an empty array.
		if (in.length() > 0)
			return parsePitchArray(in.split(" "));
		else
			return new Pitch[0];
	}

	/**
	 * Only the pitch of each spec is kept; any cents offset is dropped. Two spaces in a row give
	 * an empty token.
	 */
	private static Pitch[] parsePitchArray(String[] in) {
		final Pitch[] pitchArray = new Pitch[in.length];
		for (int i=0; i<in.length; ++i)
			pitchArray[i] = parseSpec(in[i]).getNote();
		return pitchArray;
	}

	/**
	 * Parses a text specification of a note, as Pitch or Pitch:offset, in which
	 * pitch is a SPN notation like C#3, and offset is an optional cents offset number.
	 */
	public static NoteOffset parseSpec(String in) {
		final int colon = in.indexOf(':');
		if (colon < 0)
			return new NoteOffset(Pitch.parse(in));
		else {
			final Pitch pitch = Pitch.parse(in.substring(0, colon));
			final String offsetString = in.substring(colon+1);
			// The offset is rounded to whole cents, so "C4:12.6" gives 13. An empty or unparseable
			// offset, as in "A4:", gives 0.
			int offset = 0;
			try {
				if (!offsetString.isEmpty())
					offset = (int)Math.round(Double.parseDouble(offsetString));
			}
			catch (NumberFormatException e) {
				offset = 0;
			}
			return new NoteOffset(pitch, offset);
		}
	}

	/**
	 * Takes a string in which notes are separated by spaces, each in Pitch or pitch:offset
	 * notation, and returns an array of specs.
	 */
	public static NoteOffset[] parseSpecs(String in) {
		if (in.length() > 0)
			return parseSpecArray(in.split(" "));
		else
			return new NoteOffset[0];
	}

	private static NoteOffset[] parseSpecArray(String[] in) {
		final NoteOffset[] specs = new NoteOffset[in.length];
		for (int i=0; i<in.length; ++i)
			specs[i] = parseSpec(in[i]);
		return specs;
	}

	public static String formatSpecs(NoteOffset[] specs) {
		final StringBuilder sb = new StringBuilder();
		for (int i=0; i<specs.length; ++i) {
			if (i > 0)
				sb.append(" ");
			sb.append(specs[i].getNote().toString());
			// A zero offset is written without the colon, the same form parseSpec reads as offset
			// 0.
			if (specs[i].getCentsOffset() != 0) {
				sb.append(":");
				sb.append(specs[i].getCentsOffset());
			}
		}
		return sb.toString();
	}
}
