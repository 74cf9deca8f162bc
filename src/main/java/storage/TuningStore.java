package storage;

import app.database.InstrumentTuningQueries;
import app.tuning.TemperamentRecord;
import app.tuning.TuningRecord;

import com.squareup.sqldelight.db.SqlDriver;

/**
 * The tunings database as SQLDelight generates it from InstrumentTuning.sq: its schema, the
 * column adapters of its two tables and its queries, over one driver.
 */
public interface TuningStore {

	TuningStoreFactory FACTORY = new TuningStoreFactory();

	InstrumentTuningQueries getTuningDao();

	TuningRecord.TuningRecordConverter instrumentTuningAdapter();

	TemperamentRecord.TemperamentRecordConverter temperamentAdapter();

	final class TuningStoreFactory {

		public SqlDriver.Schema getSchema() {
			return TuningStoreImpl.Schema.INSTANCE;
		}

		public TuningStore create(SqlDriver driver, TuningRecord.TuningRecordConverter instrumentTuningAdapter,
				TemperamentRecord.TemperamentRecordConverter temperamentAdapter) {
			return new TuningStoreImpl(driver, instrumentTuningAdapter, temperamentAdapter);
		}
	}
}
