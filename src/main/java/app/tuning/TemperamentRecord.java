/*
 * Holds one stored temperament as final fields that its getters return unchanged, with a nested
 * converter that only keeps the UUID column adapter.
 */
package app.tuning;

import com.squareup.sqldelight.ColumnAdapter;

import java.util.UUID;

/**
 * A row of the temperament table, as SQLDelight generates it. Its own integer key is not read.
 */
public final class TemperamentRecord {
	private final UUID id;
	private final String name;
	private final String offsets;
	private final boolean editable;
	private final long lastUsed;

	/**
	 * rowId is accepted so the parameters follow the generated column order, but it is dropped,
	 * leaving the UUID id as the only key a record carries.
	 */
	public TemperamentRecord(long rowId, UUID id, String name, String offsets, boolean editable, long lastUsed) {
		this.id = id;
		this.name = name;
		this.offsets = offsets;
		this.editable = editable;
		this.lastUsed = lastUsed;
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOffsets() {
		return offsets;
	}

	public boolean isEditable() {
		return editable;
	}

	public long getLastUsed() {
		return lastUsed;
	}

	/**
	 * Only stores and returns the ColumnAdapter between UUID ids and their String column; the
	 * record never calls it itself.
	 */
	public static final class TemperamentRecordConverter {
		private final ColumnAdapter<UUID, String> uuidAdapter;

		public TemperamentRecordConverter(ColumnAdapter<UUID, String> uuidAdapter) {
			this.uuidAdapter = uuidAdapter;
		}

		public ColumnAdapter<UUID, String> uuidAdapter() {
			return uuidAdapter;
		}
	}
}
