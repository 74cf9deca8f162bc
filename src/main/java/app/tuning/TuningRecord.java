/*
 * Holds one stored instrument tuning as final fields, each getter returning its constructor
 * argument unchanged, plus a nested converter that keeps the UUID column adapter.
 */
package app.tuning;

import com.squareup.sqldelight.ColumnAdapter;

import java.util.UUID;

/**
 * A row of the instrumenttuning table, as SQLDelight generates it. Its own integer key is not read.
 */
public final class TuningRecord {
	private final UUID id;
	private final String name;
	private final String notes;
	private final boolean enabled;
	private final boolean offsetsEnabled;
	private final String transposition;
	private final long lastUsed;
	private final boolean editable;

	/**
	 * rowId matches the generated column order but is discarded, so the UUID id is the record's
	 * only key; lastUsed comes before editable here, so positional callers must keep that order or
	 * the two swap silently.
	 */
	public TuningRecord(long rowId, UUID id, String name, String notes, boolean enabled, boolean offsetsEnabled,
			String transposition, long lastUsed, boolean editable) {
		this.id = id;
		this.name = name;
		this.notes = notes;
		this.enabled = enabled;
		this.offsetsEnabled = offsetsEnabled;
		this.transposition = transposition;
		this.lastUsed = lastUsed;
		this.editable = editable;
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNotes() {
		return notes;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isOffsetsEnabled() {
		return offsetsEnabled;
	}

	public String getTransposition() {
		return transposition;
	}

	public long getLastUsed() {
		return lastUsed;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Only stores the ColumnAdapter that maps UUID ids to and from their String column; nothing in
	 * the record uses it.
	 */
	public static final class TuningRecordConverter {
		private final ColumnAdapter<UUID, String> uuidAdapter;

		public TuningRecordConverter(ColumnAdapter<UUID, String> uuidAdapter) {
			this.uuidAdapter = uuidAdapter;
		}

		public ColumnAdapter<UUID, String> uuidAdapter() {
			return uuidAdapter;
		}
	}
}
