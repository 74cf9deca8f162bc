/*
 * Implements the tunings database over one SQLDelight driver. The constructor keeps the column
 * adapters for the two tables, then builds the query object once, passing itself so the queries
 * can reach those adapters. The nested schema creates both tables. TuningStore's factory
 * constructs this class and returns the schema, and callers reach the queries through
 * getTuningDao.
 */
package storage;

import app.database.InstrumentTuningQueries;
import app.tuning.TemperamentRecord;
import app.tuning.TuningRecord;

import com.squareup.sqldelight.db.SqlDriver;

class TuningStoreImpl implements TuningStore {
	private final TuningRecord.TuningRecordConverter instrumentTuningAdapter;
	private final TemperamentRecord.TemperamentRecordConverter temperamentAdapter;
	private final InstrumentTuningQueries instrumentTuningQueries;

	TuningStoreImpl(SqlDriver driver, TuningRecord.TuningRecordConverter instrumentTuningAdapter,
			TemperamentRecord.TemperamentRecordConverter temperamentAdapter) {
		this.instrumentTuningAdapter = instrumentTuningAdapter;
		this.temperamentAdapter = temperamentAdapter;
		// Runs after both adapters are assigned, so that the queries find them already in place on
		// this store.
		this.instrumentTuningQueries = new InstrumentTuningQueries(this, driver);
	}

	@Override
	public InstrumentTuningQueries getTuningDao() {
		return instrumentTuningQueries;
	}

	@Override
	public TuningRecord.TuningRecordConverter instrumentTuningAdapter() {
		return instrumentTuningAdapter;
	}

	@Override
	public TemperamentRecord.TemperamentRecordConverter temperamentAdapter() {
		return temperamentAdapter;
	}

	/**
	 * Version 15. The columns are in the order the queries read them with SELECT *.
	 */
	static final class Schema implements SqlDriver.Schema {
		/**
		 * Single shared instance, which the factory's getSchema returns.
		 */
		static final Schema INSTANCE = new Schema();

		@Override
		public int getVersion() {
			return 15;
		}

		@Override
		public void create(SqlDriver driver) {
			// The null identifier and 0 parameters with no binder fit plain DDL text that has no
			// placeholders.
			driver.execute(null, "CREATE TABLE instrumenttuning (\n"
					+ "  id INTEGER NOT NULL PRIMARY KEY,\n"
					+ "  uuid TEXT NOT NULL,\n"
					+ "  title TEXT NOT NULL,\n"
					+ "  notes TEXT NOT NULL,\n"
					+ "  showTightenStringHint INTEGER NOT NULL,\n"
					+ "  showCentsOffsets INTEGER NOT NULL,\n"
					+ "  instrumentTransposition TEXT NOT NULL DEFAULT 'C4',\n"
					+ "  lastUsed INTEGER NOT NULL DEFAULT 0,\n"
					+ "  editable INTEGER NOT NULL\n"
					+ ")", 0, null);
			// Unlike instrumenttuning, this table puts editable before lastUsed, and queries that
			// read columns by position depend on that order.
			driver.execute(null, "CREATE TABLE temperament (\n"
					+ "  id INTEGER NOT NULL PRIMARY KEY,\n"
					+ "  uuid TEXT NOT NULL,\n"
					+ "  title TEXT NOT NULL,\n"
					+ "  offsets TEXT NOT NULL,\n"
					+ "  editable INTEGER NOT NULL,\n"
					+ "  lastUsed INTEGER NOT NULL DEFAULT 0\n"
					+ ")", 0, null);
		}

		/**
		 * Accepts any pair of versions and changes nothing, so an existing database keeps its
		 * tables exactly as they were.
		 */
		@Override
		public void migrate(SqlDriver driver, int oldVersion, int newVersion) {
			// No migration files: the tables have kept their shape up to this version.
		}
	}
}
