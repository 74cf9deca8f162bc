/*
 * Immutable value pairing a temperament with its editable flag and last-used time, built from a
 * database row; equality and hashing cover all three fields.
 */
package app.tuning;

import storage.TuningRepository;

final class StoredTemperamentImpl extends StoredTemperamentBase {
	private final tuner2.Temperament temperament;
	private final boolean editable;
	private final long lastUsed;

	StoredTemperamentImpl(tuner2.Temperament temperament, boolean editable, long lastUsed) {
		// A null temperament is rejected here because equals and hashCode call methods on it.
		if (temperament == null) {
			throw new NullPointerException("Null temperament");
		}
		this.temperament = temperament;
		this.editable = editable;
		this.lastUsed = lastUsed;
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	@Override
	public long getLastUsed() {
		return lastUsed;
	}

	@Override
	public tuner2.Temperament getTemperament() {
		return temperament;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Accepts any StoredTemperamentBase and compares through the interface getters, so another
		// subclass holding equal values counts as equal.
		if (o instanceof StoredTemperamentBase) {
			TuningRepository.StoredTemperament that = (StoredTemperamentBase) o;
			return this.temperament.equals(that.getTemperament())
					&& this.editable == that.isEditable()
					&& this.lastUsed == that.getLastUsed();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds the fields in turn by multiply and XOR. The boolean maps to the values
		// Boolean.hashCode uses, and the long is folded the way Long.hashCode does.
		int h$ = 1;
		h$ *= 1000003;
		h$ ^= temperament.hashCode();
		h$ *= 1000003;
		h$ ^= editable ? 1231 : 1237;
		h$ *= 1000003;
		h$ ^= (int) ((this.lastUsed >>> 32) ^ this.lastUsed);
		return h$;
	}

	@Override
	public String toString() {
		return "StoredTemperamentImpl{" + "temperament=" + temperament + ", isEditable=" + editable + ", lastUsed=" + lastUsed + "}";
	}
}
