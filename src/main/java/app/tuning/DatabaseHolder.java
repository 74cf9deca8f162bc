/*
 * Lazily creates one process-wide SQLite open helper for the tunings database, with
 * TuningDatabaseCallback handling creation and upgrades.
 */
package app.tuning;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public abstract class DatabaseHolder {
  private static SupportSQLiteOpenHelper database;

  private static SupportSQLiteOpenHelper.Configuration buildConfiguration(Context context) {
    return SupportSQLiteOpenHelper.Configuration.builder(context)
            .name("tunings.db")
            .callback(new TuningDatabaseCallback(context))
            .build();
  }

  public static SupportSQLiteOpenHelper getDatabase(Context context) {
    // Only the first caller's context is used; later calls get the same helper whatever context
    // they pass.
    if (database == null) {
      database = new FrameworkSQLiteOpenHelperFactory().create(buildConfiguration(context));
    }

    return database;
  }
}
