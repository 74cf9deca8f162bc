/*
 * Stores a tuning as an array of NoteOffset entries plus a name, id, transposition and two flags.
 * It converts the tuning to and from text fields joined by ",=,". parse picks one of three layouts
 * by the first field, while serialize always writes the "$+-+$11" layout with a flag integer, so a
 * parsed older string serializes back in the newer layout. Cent offsets take effect through
 * offsetAt only when offsetsEnabled is set, and nearestIndex uses them to match a note to the
 * closest entry.
 */
package tuner2;

import java.util.Objects;

import music.audio.EqualTemperament;
import music.audio.Note;
import music.audio.Pitch;
import music.theory.PitchParser;

import java.util.Arrays;
import java.util.UUID;

/**
 * A named list of notes with optional cent offsets.
 */
public class Tuning {
	/**
	 * The id is not part of equals or hashCode, so two tunings that differ only in id are equal.
	 */
	private final UUID id;
	private final NoteOffset[] offsets;
	private final String name;
	private final Pitch transposition;
	private final boolean enabled;
	private final boolean offsetsEnabled;
	
	public Tuning(UUID id, String name, Pitch offsets[], Pitch transposition, boolean enabled) {
		this(id, name, toOffsets(offsets), transposition, enabled, false);
	}

	public Tuning(UUID id, String name, NoteOffset[] offsets, Pitch transposition, boolean enabled, boolean offsetsEnabled) {
		this.id = id;
		// The array is stored without copying. getNotes and copyWithName hand out copies of the
		// array, while getNote returns the element itself.
		this.offsets = offsets;
		this.name = name;
		this.transposition = transposition;
		this.enabled = enabled;
		this.offsetsEnabled = offsetsEnabled;
	}

	public static Tuning parse(String str) {
		if (str == null) return null;
		String parts[] = str.split(",=,");
		// An empty string splits to a single empty field and goes to parseBare as a tuning with an
		// empty name.
		if (parts[0].equals("$+-+$11")) {
			return parseWithFlags(parts);
		} else if (parts[0].equals("$+-+$10")) {
			return parseLegacy(parts);
		} else {
			return parseBare(parts);
		}
	}

	/**
	 * Layout: marker, name, id, transposition, enabled integer, then notes. Cent offsets stay
	 * disabled. Fewer than five fields throw.
	 */
	private static Tuning parseLegacy(String[] parts) {

		UUID id;

		// A malformed id throws IllegalArgumentException and a non-integer flag field throws
		// NumberFormatException. Neither is caught here.
		id = UUID.fromString(parts[2]);
		final boolean enabled = Integer.parseInt(parts[4]) > 0;
		final Pitch transposition = Pitch.parse(parts[3]);

		final Pitch offsets[];
		if (parts.length > 5) {
			offsets = new Pitch[parts.length - 5];
			for (int i = 5; i < parts.length; i++) {
				offsets[i - 5] = Pitch.parse(parts[i]);
			}
		} else {
			offsets = new Pitch[0];
		}
		return new Tuning(id, parts[1], offsets, transposition, enabled);
	}

	private static Tuning parseWithFlags(String[] parts) {

		UUID id;

		id = UUID.fromString(parts[2]);
		final int flags = Integer.parseInt(parts[4]);
		// Bit 0 is enabled and bit 1 is offsetsEnabled: 3 sets both, and 2 sets only the offsets.
		final boolean enabled = (flags & 0x1) > 0;
		final boolean offsetsEnabled = (flags & 0x2) > 0;

		final Pitch transposition = Pitch.parse(parts[3]);

		final NoteOffset offsets[];
		if (parts.length > 5) {
			offsets = new NoteOffset[parts.length - 5];
			for (int i = 5; i < parts.length; i++) {
				// Each note field may carry the ":cents" suffix that serialize writes.
				offsets[i - 5] = PitchParser.parseSpec(parts[i]);
			}
		} else {
			offsets = new NoteOffset[0];
		}
		return new Tuning(id, parts[1], offsets, transposition, enabled, offsetsEnabled);
	}

	/**
	 * Layout: name, optional id, optional one-character enable digit, then notes. The transposition
	 * is always Pitch.MIDDLE_C.
	 */
	private static Tuning parseBare(String[] parts) {

		UUID id;
		int offsetIndex;

		try {
			// Examples: name, id, 1, E2, A2 reads the digit and starts notes at 3, and name, id,
			// E2 starts them at 2. name, E2, A2 fails the id parse and starts at 1 with a random
			// id.
			if (parts.length > 1) {
				id = UUID.fromString(parts[1]);
				offsetIndex = 3;
			} else {
				// We must have an id, so generate a random one.
				id = UUID.randomUUID();
				offsetIndex = 3;
			}
		} catch (IllegalArgumentException e) {
			// parts[1] is not a uuid, so the offsets start there.
			offsetIndex = 1;
			id = UUID.randomUUID();
		}

		// One fixed id starts disabled and all others start enabled. An explicit digit below
		// overrides this.
		boolean enabled = !"85c9b5ad-58a9-4ae4-8353-ed4cbeb55eae".equalsIgnoreCase(id.toString());

		if (offsetIndex == 3) {
			// Only a one-character field is tried as the digit, so a note like E2 is never taken
			// for it. A one-letter note fails Integer.valueOf and stays a note.
			if (parts.length > 2 && offsetIndex == 3 && parts[2].length() == 1) {
				// Have to check if part[2] is a boolean.
				try {

					Integer enabledInt = Integer.valueOf(parts[2]);
					enabled = enabledInt > 0;
				} catch (NumberFormatException e) {
					// Not a boolean then.
					offsetIndex--;
				}
			} else {
				offsetIndex--;
			}
		}

		final Pitch offsets[];
		if (parts.length > offsetIndex) {
			offsets = new Pitch[parts.length - offsetIndex];
			for (int i = offsetIndex; i < parts.length; i++) {
				offsets[i - offsetIndex] = Pitch.parse(parts[i]);
			}
		} else {
			offsets = new Pitch[0];
		}
		return new Tuning(id, parts[0], offsets, Pitch.MIDDLE_C, enabled);
	}

	public static String serialize(Tuning tuning) {
		if (tuning == null) return null;
		StringBuilder str = new StringBuilder();
		str.append("$+-+$11");
		str.append(",=,");
		str.append(tuning.name.replace(",=,", " "));
		str.append(",=,");
		str.append(tuning.getId().toString());
		str.append(",=,");
		str.append(tuning.transposition.toString());
		str.append(",=,");
		// Writes the flags the way parseWithFlags reads them: enabled plus offsetsEnabled gives 3.
		str.append((tuning.enabled ? 0x1 : 0) | (tuning.offsetsEnabled ? 0x2 : 0));
		for (int i = 0; i < tuning.offsets.length; i++) {
			str.append(",=,");
			str.append(tuning.offsets[i].getNote().toString());
			if (tuning.offsets[i].getCentsOffset() != 0) {
				// Set the offset explicitly if non-zero.
				str.append(":");
				str.append(tuning.offsets[i].getCentsOffset());
			}
		}
		return str.toString();
	}

	private static NoteOffset[] toOffsets(Pitch[] pitches) {
		NoteOffset result[] = new NoteOffset[pitches.length];
		for (int i = 0; i < pitches.length; i++) {
			result[i] = new NoteOffset(pitches[i]);
		}
		return result;
	}

	public Tuning copyWithName(String name) {
		return new Tuning(
				UUID.randomUUID(),
				name,
				Arrays.copyOf(offsets, offsets.length),
				transposition,
				enabled,
				offsetsEnabled);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof Tuning)) return false;
		Tuning other = (Tuning) obj;
		return enabled == other.enabled
				&& offsetsEnabled == other.offsetsEnabled
				&& Objects.equals(name, other.name)
				&& Arrays.equals(offsets, other.offsets)
				&& Objects.equals(transposition, other.transposition);
	}

	public int offsetAt(int offsetIndex) {
		// With offsets disabled every note reads as 0 cents, even if it was parsed with a suffix.
		if(offsetsEnabled) return offsets[offsetIndex].getCentsOffset();
		return 0;
	}

	public Pitch getTransposition() {
		return transposition;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, Arrays.hashCode(offsets), enabled, offsetsEnabled, transposition);
	}

	public int nearestIndex(Note note) {
		double frequency = Note.frequency(note);
		int nearestIndex = 0;
		double smallestCents = Double.MAX_VALUE;
		// Compares the note against each entry shifted by offsetAt(i). Ties keep the earlier
		// index, and an empty tuning returns 0.
		for (int i = 0; i < offsets.length; i++) {
			double thisCents = Math.abs(EqualTemperament.ratioToCents(frequency / Note.frequencyWithCents(offsets[i].getNote().getNote(), offsetAt(i))));
			if (thisCents < smallestCents) {
				smallestCents = thisCents;
				nearestIndex = i;
			}
		}
		return nearestIndex;
	}

	public boolean isOffsetsEnabled() {
		return offsetsEnabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int size() {
		return offsets.length;
	}

	public NoteOffset getNote(int i) {
		return offsets[i];
	}
	
	public NoteOffset[] getNotes(){
		return Arrays.copyOf(offsets, offsets.length);
	}

	public UUID getId() {
		return id;
	}
}
