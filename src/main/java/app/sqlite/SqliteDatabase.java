/*
 * Abstracts a SQLite database: transaction control, raw SQL execution with or without bound
 * arguments, queries that return Android cursors, and compiled reusable statements. It is
 * Closeable.
 */
package app.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SqliteDatabase extends Closeable {
   void beginTransaction();

   void setTransactionSuccessful();

   void endTransaction();

   void execSql(String sql);

   void execSQL(String sql, Object[] bindArgs);

   String getPath();

   boolean inTransaction();

   boolean isOpen();

   List getAttachedDbs();

   Cursor query(SqlQuery query);

   /**
    * Like query, but takes an Android CancellationSignal that callers can use to cancel the
    * running query.
    */
   Cursor queryWithSignal(SqlQuery query, CancellationSignal cancellationSignal);

   Cursor rawQuery(String query);

   SqlStatement compileStatement(String sql);
}
