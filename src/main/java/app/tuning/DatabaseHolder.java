package app.tuning;

import android.content.Context;

import app.sqlite.e_2;

import w0.f_2;

public abstract class DatabaseHolder {
  private static e_2 database;

  private static e_2.b_2 buildDatabase(Context context) {
    return e_2.b_2.a(context)
            .c("tunings.db")
            .b(new TuningDatabaseCallback(context))
            .a();
  }

  /**
   * Built on the first call and reused afterwards. Later context arguments are ignored.
   */
  public static e_2 getDatabase(Context context) {
    if (database == null) {
      database = new f_2().a(buildDatabase(context));
    }

    return database;
  }
}
