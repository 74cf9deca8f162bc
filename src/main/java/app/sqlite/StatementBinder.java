/*
 * Binds typed argument values to statement parameters by index; the binder is Closeable.
 */
package app.sqlite;

import java.io.Closeable;

public interface StatementBinder extends Closeable {
   void bindBlob(int index, byte[] value);

   void bindDouble(int index, double value);

   void bindLong(int index, long value);

   void bindString(int index, String value);

   void bindNull(int index);
}
