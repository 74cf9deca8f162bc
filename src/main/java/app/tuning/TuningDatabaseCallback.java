/*
 * Creates and upgrades the tunings database and seeds it with built-in data. On create the schema
 * is built; on upgrade it is migrated, with an extra column fix for databases at version 7. In
 * both cases the tunings read from the bundled asset and eight built-in temperaments are upserted
 * as non-editable rows, so their names and data are refreshed on every schema change. Rows with
 * other ids are left alone. UuidConverter stores UUID keys as text.
 */
package app.tuning;

import tuner2.Temperament;
import tuner2.Tuning;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.util.List;
import java.util.UUID;

import music.theory.PitchParser;
import storage.TuningRepository;
import storage.TuningStore;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.squareup.sqldelight.ColumnAdapter;
import com.squareup.sqldelight.android.AndroidSqliteDriver;

class TuningDatabaseCallback extends SupportSQLiteOpenHelper.Callback {
  private final Context context;

  TuningDatabaseCallback(Context context) {
    // The open helper compares this schema version with the stored one to choose between onCreate
    // and onUpgrade. Raising it therefore triggers a migration and a reseed.
    super(15);
    this.context = context;
  }

  private boolean hasTuning(TuningStore tunings, UUID id) {
    // A tuning counts as present when the lookup finds a row.
    return tunings.getTuningDao().getTuning(id).executeAsOneOrNull() != null;
  }

  /**
   * Built-ins use fixed UUIDs, so a rerun finds the same rows and updates them instead of adding
   * duplicates.
   */
  private void insertDefaultTemperaments(TuningStore tunings) {
    Temperament pythagorean = new Temperament(new UUID(0, 2), "Pythagorean",
            new double[]{0.0, -9.77, 3.91, -5.86, 7.82, -1.95, 11.70, 1.95, -7.82, 5.86, -3.91, 9.77});

    Temperament kellner = new Temperament(new UUID(0, 3), "Kellner",
            new double[]{0.0, 4.3, -0.78, 8.21, -1.56, 2.74, 2.35, -2.74, 6.26, -3.52, 5.47, 0.39});

    Temperament kirnberger = new Temperament(new UUID(0, 4), "Kirnberger III",
            new double[]{0.0, 6.354, -1.467, 10.264, 0.489, 3.421, 4.399, -3.422, 8.309, 0.488, 6.842, 2.444});

    Temperament vallotti = new Temperament(new UUID(0, 5), "Vallotti",
            new double[]{0.0, 5.87, -3.91, 5.87, 0.0, 1.96, 3.91, -1.96, 7.82, -1.96, 3.91, 1.96});

    Temperament werckemeisterIii = new Temperament(new UUID(0, 6), "Werckmeister III",
            new double[]{0.0, 7.82, 3.91, 11.73, 1.955, 3.91, 5.865, 1.955, 9.775, 0.0, 7.82, 3.91});

    Temperament youngIi = new Temperament(new UUID(0, 7), "Young II",
            new double[]{0.0, 2.0, -3.9, 5.9, -3.9, 2.0, 0.0, -2.0, 3.9, -5.9, 3.9, -2.0});

    Temperament quarterComma = new Temperament(new UUID(0, 8), "Quarter Comma Meantone",
            new double[]{0.0, -23.95, -6.84, 10.26, -13.69, 3.42, -20.53, -3.42, 13.69, -10.26, 6.84, -17.11});

    Temperament[] temperaments = new Temperament[]{Temperament.equalTempered, pythagorean, kellner, kirnberger, vallotti, werckemeisterIii, youngIi, quarterComma};

    for (Temperament temperament : temperaments) {
      if (tunings.getTuningDao().getTemperament(temperament.getId()).executeAsOneOrNull() == null) {
        // New built-in temperaments are stored as non-editable.
        tunings.getTuningDao().insertTemperament(temperament.getId(), temperament.getName(), temperament.serializeOffsets(), false);
      } else {
        // Existing rows keep their editable flag and last-used time; only the name and offsets are
        // refreshed.
        tunings.getTuningDao().updateTemperament(temperament.getName(), temperament.serializeOffsets(), temperament.getId());
      }
    }
  }

  /**
   * Seeds from the bundled asset through TuningFileReader. If the reader stopped part way, only
   * the tunings it read are inserted or refreshed, and nothing is reported.
   */
  private void insertDefaultTunings(TuningStore tunings) {
    TuningFileReader reader = new TuningFileReader(context);
    List storedTunings = reader.getTunings();

    for (Object entry : storedTunings) {
      TuningRepository.StoredTuning storedTuning = (TuningRepository.StoredTuning) entry;
      Tuning tuning = storedTuning.getTuning();

      if (!hasTuning(tunings, tuning.getId())) {
        // New built-ins are stored with notes and transposition as text and marked non-editable.
        tunings.getTuningDao().insertTuning(
                tuning.getId(),
                tuning.getName(),
                PitchParser.formatSpecs(tuning.getNotes()),
                tuning.getTransposition().toString(),
                tuning.isEnabled(),
                tuning.isOffsetsEnabled(),
                false
        );
      } else {
        // Refreshes an existing row's content while leaving its editable flag and last-used time
        // as they were.
        tunings.getTuningDao().updateTuning(
                tuning.getName(),
                PitchParser.formatSpecs(tuning.getNotes()),
                tuning.getTransposition().toString(),
                tuning.isEnabled(),
                tuning.isOffsetsEnabled(),
                tuning.getId()
        );
      }
    }
  }

  @Override
  public void onCreate(SupportSQLiteDatabase db) {
    // Wraps the raw database in a SQLDelight driver so the generated schema and store can run on
    // it.
    AndroidSqliteDriver driver = new AndroidSqliteDriver(db);
    TuningStore.TuningStoreFactory factory = TuningStore.FACTORY;
    // The tables must exist before the seeding queries below run.
    factory.getSchema().create(driver);
    // Both record adapters use UuidConverter, so id columns are read and written as UUID text.
    TuningStore tunings = factory.create(driver,
            new TuningRecord.TuningRecordConverter(new TuningDatabaseCallback.UuidConverter()),
            new TemperamentRecord.TemperamentRecordConverter(new TuningDatabaseCallback.UuidConverter()));

    insertDefaultTunings(tunings);
    insertDefaultTemperaments(tunings);
  }

  @Override
  public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
    AndroidSqliteDriver driver = new AndroidSqliteDriver(db);
    TuningStore.TuningStoreFactory factory = TuningStore.FACTORY;

    // Applies the generated schema migration between the two versions before the defaults are
    // reseeded.
    factory.getSchema().migrate(driver, oldVersion, newVersion);

    // Only databases coming from version 7 get the transposition column, defaulted for existing
    // rows. An SQLiteException here is swallowed so that the upgrade still goes on to reseed.
    if (oldVersion == 7) {
      try {
        db.execSQL("ALTER TABLE instrumenttuning ADD COLUMN instrumentTransposition TEXT NOT NULL DEFAULT 'C4';");
      } catch (SQLiteException e) {
        // failure to add the column is ignored
      }
    }

    TuningStore tunings = factory.create(driver,
            new TuningRecord.TuningRecordConverter(new TuningDatabaseCallback.UuidConverter()),
            new TemperamentRecord.TemperamentRecordConverter(new TuningDatabaseCallback.UuidConverter()));

    // Reseeding after every upgrade refreshes built-in rows from the current asset and temperament
    // data.
    insertDefaultTunings(tunings);
    insertDefaultTemperaments(tunings);
  }

  /**
   * ColumnAdapter that maps UUID columns to and from their standard string form. Decoding text
   * that is not a UUID throws IllegalArgumentException from UUID.fromString.
   */
  static class UuidConverter implements ColumnAdapter<UUID, String> {
    @Override
    public String encode(UUID value) {
      return toText(value);
    }

    @Override
    public UUID decode(String value) {
      return toUuid(value);
    }

    public UUID toUuid(String text) {
      return UUID.fromString(text);
    }

    public String toText(UUID input) {
      return input.toString();
    }
  }
}
