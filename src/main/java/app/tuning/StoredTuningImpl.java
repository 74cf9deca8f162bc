/*
 * Immutable value pairing a tuning with its editable flag and last-used time. TuningFileReader and
 * TuningRepositoryImpl build it, and equality covers all three fields.
 */
package app.tuning;

import storage.TuningRepository;
import tuner2.Tuning;

final class StoredTuningImpl extends StoredTuningBase {
	private final Tuning tuning;
	private final boolean editable;
	private final long lastUsed;

	StoredTuningImpl(Tuning tuning, boolean editable, long lastUsed) {
		// Null is rejected because equals and hashCode call methods on the tuning.
		if (tuning == null) {
			throw new NullPointerException("Null tuning");
		}
		this.tuning = tuning;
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
	public Tuning getTuning() {
		return tuning;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Matches any StoredTuningBase through its getters, not only this class.
		if (o instanceof StoredTuningBase) {
			TuningRepository.StoredTuning that = (StoredTuningBase) o;
			return this.tuning.equals(that.getTuning())
					&& this.editable == that.isEditable()
					&& this.lastUsed == that.getLastUsed();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same multiply-and-XOR layout as StoredTemperamentImpl, so equal values give
		// equal hashes.
		int h$ = 1;
		h$ *= 1000003;
		h$ ^= tuning.hashCode();
		h$ *= 1000003;
		h$ ^= editable ? 1231 : 1237;
		h$ *= 1000003;
		h$ ^= (int) ((this.lastUsed >>> 32) ^ this.lastUsed);
		return h$;
	}

	@Override
	public String toString() {
		return "StoredTuningImpl{" + "tuning=" + tuning + ", isEditable=" + editable + ", lastUsed=" + lastUsed + "}";
	}
}
