/*
 * Holds a named set of twelve cent offsets, one per pitch class. It converts the set to and from
 * text fields joined by ",=,": marker, name, id, then the offsets. A null string, a bad id or a
 * wrong field count makes parse return the shared equalTempered instance. createTuner hands the
 * offsets to a TemperamentTuner.
 */
package tuner2;

import music.audio.Tuner;

import java.util.Objects;

import java.util.Arrays;
import java.util.UUID;

public class Temperament {
	
	public static final Temperament equalTempered = new Temperament(new UUID(0, 0), "Equal Tempered", new double[12]);

	private final UUID id;
	private final String name;

	public final double[] centOffsets;

	public Temperament(UUID id, String name, double offsets[]) {
		this.id = id;
		this.name = name;
		// Null gives all zeros, and another length is truncated or zero-padded to twelve by
		// Arrays.copyOf. A length-12 array is kept as is, so later writes by the caller show
		// through the public centOffsets.
		if(offsets == null) {
			centOffsets = new double[12];
		} else if(offsets.length != 12) {
			centOffsets = Arrays.copyOf(offsets, 12);
		} else {
			centOffsets = offsets;
		}
	}

	public static Temperament parse(String str) {
		if(str == null) {
			//Fail over to equal tempered.
			return equalTempered;
		}
		// parts[0] is not checked. A valid string has exactly 15 fields, with the twelve offsets
		// starting at index 3.
		String parts[] = str.split(",=,");
		if(parts.length < 3) {
			return equalTempered;
		}
		try {
			UUID uuid = UUID.fromString(parts[2]);
			double offsets[] = parseOffsets(parts, 3);
			if (offsets == null) {
				return equalTempered;
			}
			return new Temperament(uuid, parts[1], offsets);
		} catch (IllegalArgumentException e) {
			// UUID was invalid.
			return equalTempered;
		}
	}

	public static double[] parseOffsetsString(String str) {
		if (str == null) return new double[12];
		String parts[] = str.split(",=,");
		// Expects the serializeOffsets layout, with the offsets starting right after the marker.
		double[] offsets = parseOffsets(parts, 1);
		if (offsets == null) return new double[12];
		return offsets;
	}

	private static double[] parseOffsets(String[] parts, int start) {
		if(parts.length - start != 12) return null;
		double[] offsets = new double[12];
		for (int i = start; i < parts.length; i++) {
			try {
				offsets[i - start] = Double.parseDouble(parts[i]);
			} catch (NumberFormatException e) {
				//Just leave them at zero offset.
			}
		}
		return offsets;
	}

	public String serialize() {
		StringBuilder str = new StringBuilder();
		str.append("$+-+$10");
		str.append(",=,");
		// Removing the separator from the name keeps every later field at its index.
		str.append(name.replace(",=,", " "));
		str.append(",=,");
		str.append(id.toString());
		for(double value : centOffsets) {
			str.append(",=,");
			str.append(value);
		}
		return str.toString();
	}

	public Tuner createTuner(double referenceFrequency) {
		// The tuner gets this same array, not a copy.
		return new TemperamentTuner(referenceFrequency, centOffsets);
	}

	public Temperament copyWithName(String name) {
		return new Temperament(UUID.randomUUID(), name, Arrays.copyOf(centOffsets, centOffsets.length));
	}

	public String getName() {
		return name;
	}

	public String serializeOffsets() {
		StringBuilder str = new StringBuilder();
		str.append("$+-+$10");
		for(double value : centOffsets) {
			str.append(",=,");
			str.append(value);
		}
		return str.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(!(obj instanceof Temperament)) return false;
		Temperament other = (Temperament)obj;
		return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Arrays.equals(centOffsets,  other.centOffsets);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, Arrays.hashCode(centOffsets));
	}

	public UUID getId() {
		return id;
	}
}
