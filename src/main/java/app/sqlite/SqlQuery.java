/*
 * Pairs a SQL string with the step that binds its arguments.
 */
package app.sqlite;

public interface SqlQuery {
   String getSql();

   void bindTo(StatementBinder binder);
}
