/*
 * Compiled statement that binds arguments, then runs as update, insert or plain execution.
 */
package app.sqlite;

public interface SqlStatement extends StatementBinder {
   int executeUpdateDelete();

   long executeInsert();

   void execute();
}
