/*
 * Maps the instrumenttuning and temperament tables onto TuningDao. Read methods build SQLDelight
 * Query objects whose cursor mappers turn rows into TuningRecord or TemperamentRecord. Write
 * methods run a bound statement, then tell the written table's live queries to refresh. Each table
 * has two listener lists, one for all-row reads and one for by-uuid reads, and every write to a
 * table notifies both. UUIDs pass through the table's uuid adapter as text, and booleans are
 * stored as 0 or 1; mapper column positions follow SELECT * order, so they depend on the table's
 * column order.
 */
package app.database

import app.tuning.TemperamentRecord
import app.tuning.TuningDao
import app.tuning.TuningRecord
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import storage.TuningStore
import java.util.UUID

/**
 * Implements TuningDao over the instrumenttuning and temperament tables. Each write binds its
 * values, then hands notifyQueries the live-query lists for the table it wrote, under the same integer key
 * passed to driver.execute.
 */
internal class InstrumentTuningQueries(
  private val database: TuningStore,
  private val driver: SqlDriver,
) : TransacterImpl(driver), TuningDao {
  // Live queries that are notified when the table they read changes
  private val allTuningsQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Each SelectTuningByUuidQuery is given this list, so a per-uuid read is refreshed by any
   * instrumenttuning write, whatever uuid that write touched.
   */
  private val tuningByUuidQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Used by selectAllTemperaments and notified by every temperament write.
   */
  private val allTemperamentsQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Each SelectTemperamentByUuidQuery is given this list, so every temperament write refreshes all
   * of them regardless of uuid.
   */
  private val temperamentByUuidQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The mapper receives the nine columns by position, 0 to 8. A NULL column makes the !! after
   * getLong or getString throw. The three flags read true only for exactly 1, so a stored 2 maps
   * to false. The query is registered in allTuningsQueries, so it reruns after any
   * instrumenttuning write.
   */
  fun <T : Any> selectAllTunings(mapper: (
    id: Long,
    uuid: UUID,
    title: String,
    notes: String,
    showTightenStringHint: Boolean,
    showCentsOffsets: Boolean,
    instrumentTransposition: String,
    lastUsed: Long,
    editable: Boolean,
  ) -> T): Query<T> = Query(912_479_299, allTuningsQueries, driver, "InstrumentTuning.sq",
      "SelectAllTunings", "SELECT * FROM instrumenttuning") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!.let { database.instrumentTuningAdapter().uuidAdapter().decode(it) },
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!! == 1L,
      cursor.getLong(5)!! == 1L,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!! == 1L
    )
  }

  /**
   * Passes the mapper's arguments straight into TuningRecord in the same order, giving one record
   * per row.
   */
  public override fun getAllTuning(): Query<TuningRecord> = selectAllTunings { id, uuid,
      title, notes, showTightenStringHint, showCentsOffsets, instrumentTransposition, lastUsed,
      editable ->
    TuningRecord(
      id, uuid, title, notes, showTightenStringHint, showCentsOffsets, instrumentTransposition,
      lastUsed, editable)
  }

  /**
   * The column list names seven columns in an order unlike the table's, and bind indices 1 to 7
   * follow that list, not SELECT * order. The id and lastUsed columns are not bound, so their
   * values come from the table itself.
   */
  public override fun insertTuning(
    uuid: UUID,
    title: String,
    notes: String,
    instrumentTransposition: String,
    showTightenStringHint: Boolean,
    showCentsOffsets: Boolean,
    editable: Boolean,
  ) {
    driver.execute(-190_766_472, """
        |INSERT INTO instrumenttuning(uuid, title, notes, instrumentTransposition, showTightenStringHint, showCentsOffsets, editable)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          bindString(1, database.instrumentTuningAdapter().uuidAdapter().encode(uuid))
          bindString(2, title)
          bindString(3, notes)
          bindString(4, instrumentTransposition)
          // Flags become 1L or 0L, matching the == 1L checks in the readers, so true is stored as
          // 1 and read back as true.
          bindLong(5, if (showTightenStringHint) 1L else 0L)
          bindLong(6, if (showCentsOffsets) 1L else 0L)
          bindLong(7, if (editable) 1L else 0L)
        }
    // Keep this key equal to the one given to driver.execute above. Every instrumenttuning write lists
    // both the all-rows and the by-uuid queries, so either kind of reader is reached.
    notifyQueries(-190_766_472) {
      database.getTuningDao().allTuningsQueries +
          database.getTuningDao().tuningByUuidQueries
    }
  }

  /**
   * Rows are matched by encoded uuid. If none match, zero rows change, but listeners are still
   * notified because notifyQueries runs unconditionally.
   */
  public override fun updateTuningLastUsed(lastUsed: Long, uuid: UUID) {
    driver.execute(960_092_717, """
        |UPDATE instrumenttuning
        |SET lastUsed = ?
        |WHERE uuid = ?
        """.trimMargin(), 2) {
          bindLong(1, lastUsed)
          // The uuid is written with the adapter's encode and read back with decode, so both sides must
          // agree on the same text form.
          bindString(2, database.instrumentTuningAdapter().uuidAdapter().encode(uuid))
        }
    notifyQueries(960_092_717) {
      database.getTuningDao().allTuningsQueries +
          database.getTuningDao().tuningByUuidQueries
    }
  }

  /**
   * Deleting an unknown uuid changes nothing in the table yet still triggers a refresh of both
   * tuning lists.
   */
  public override fun deleteTuning(uuid: UUID) {
    driver.execute(-1_704_892_438, """DELETE FROM instrumenttuning WHERE uuid=?""", 1) {
      bindString(1, database.instrumentTuningAdapter().uuidAdapter().encode(uuid))
    }
    notifyQueries(-1_704_892_438) {
      database.getTuningDao().allTuningsQueries +
          database.getTuningDao().tuningByUuidQueries
    }
  }

  /**
   * Temperament writes encode the uuid with the temperament adapter rather than the tuning one,
   * and notify the temperament lists: by-uuid first, then all-rows.
   */
  public override fun deleteTemperament(uuid: UUID) {
    driver.execute(1_194_912_329, """DELETE FROM temperament WHERE uuid=?""", 1) {
      bindString(1, database.temperamentAdapter().uuidAdapter().encode(uuid))
    }
    notifyQueries(1_194_912_329) {
      database.getTuningDao().temperamentByUuidQueries +
          database.getTuningDao().allTemperamentsQueries
    }
  }

  /**
   * Same mapping as selectAllTunings, but the cursor comes from SelectTuningByUuidQuery, which
   * binds the given uuid each time it executes. A uuid with no matching row yields an empty result
   * rather than an error.
   */
  public fun <T : Any> selectTuningByUuid(uuid: UUID, mapper: (
    id: Long,
    uuid: UUID,
    title: String,
    notes: String,
    showTightenStringHint: Boolean,
    showCentsOffsets: Boolean,
    instrumentTransposition: String,
    lastUsed: Long,
    editable: Boolean,
  ) -> T): Query<T> = SelectTuningByUuidQuery(uuid) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!.let { database.instrumentTuningAdapter().uuidAdapter().decode(it) },
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!! == 1L,
      cursor.getLong(5)!! == 1L,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!! == 1L
    )
  }

  /**
   * The lambda parameter is named uuid_ so it does not shadow the uuid argument; it carries the
   * value decoded from the row.
   */
  public override fun getTuning(uuid: UUID): Query<TuningRecord> = selectTuningByUuid(uuid) {
      id, uuid_, title, notes, showTightenStringHint, showCentsOffsets, instrumentTransposition,
      lastUsed, editable ->
    TuningRecord(
      id, uuid_, title, notes, showTightenStringHint, showCentsOffsets, instrumentTransposition,
      lastUsed, editable)
  }

  /**
   * Replaces title and offsets together and leaves editable and lastUsed as they were. The offsets
   * string is stored exactly as given, with no parsing here.
   */
  public override fun updateTemperament(
    title: String,
    offsets: String,
    uuid: UUID,
  ) {
    driver.execute(-42_813_333, """
        |UPDATE temperament
        |SET title = ?, offsets = ?
        |WHERE uuid = ?
        """.trimMargin(), 3) {
          bindString(1, title)
          bindString(2, offsets)
          bindString(3, database.temperamentAdapter().uuidAdapter().encode(uuid))
        }
    notifyQueries(-42_813_333) {
      database.getTuningDao().temperamentByUuidQueries +
          database.getTuningDao().allTemperamentsQueries
    }
  }

  /**
   * Temperament rows have six columns. Here editable sits at index 4 and lastUsed at 5, the
   * reverse of the tuning table, where lastUsed comes before editable.
   */
  public fun <T : Any> selectAllTemperaments(mapper: (
    id: Long,
    uuid: UUID,
    title: String,
    offsets: String,
    editable: Boolean,
    lastUsed: Long,
  ) -> T): Query<T> = Query(1_789_041_936, allTemperamentsQueries, driver, "InstrumentTuning.sq",
      "SelectAllTemperaments", "SELECT * FROM temperament") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!.let { database.temperamentAdapter().uuidAdapter().decode(it) },
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!! == 1L,
      cursor.getLong(5)!!
    )
  }

  /**
   * Builds one TemperamentRecord per row, with arguments in the mapper's order.
   */
  public override fun getAllTemperaments(): Query<TemperamentRecord> = selectAllTemperaments { id, uuid,
      title, offsets, editable, lastUsed ->
    TemperamentRecord(
      id, uuid, title, offsets, editable, lastUsed)
  }

  public fun <T : Any> selectTemperamentByUuid(uuid: UUID, mapper: (
    id: Long,
    uuid: UUID,
    title: String,
    offsets: String,
    editable: Boolean,
    lastUsed: Long,
  ) -> T): Query<T> = SelectTemperamentByUuidQuery(uuid) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!.let { database.temperamentAdapter().uuidAdapter().decode(it) },
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!! == 1L,
      cursor.getLong(5)!!
    )
  }

  public override fun getTemperament(uuid: UUID): Query<TemperamentRecord> = selectTemperamentByUuid(uuid)
      { id, uuid_, title, offsets, editable, lastUsed ->
    TemperamentRecord(
      id, uuid_, title, offsets, editable, lastUsed)
  }

  /**
   * Binds four of the six columns and leaves id and lastUsed to the table. The editable flag is
   * stored as 1L or 0L, matching the == 1L read.
   */
  public override fun insertTemperament(
    uuid: UUID,
    title: String,
    offsets: String,
    editable: Boolean,
  ) {
    driver.execute(-737_306_501, """
        |INSERT INTO temperament(uuid, title, offsets, editable)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(1, database.temperamentAdapter().uuidAdapter().encode(uuid))
          bindString(2, title)
          bindString(3, offsets)
          bindLong(4, if (editable) 1L else 0L)
        }
    notifyQueries(-737_306_501) {
      database.getTuningDao().temperamentByUuidQueries +
          database.getTuningDao().allTemperamentsQueries
    }
  }

  /**
   * Touches only lastUsed. Every temperament listener, all-rows and by-uuid, is told to refresh
   * even when no row matched.
   */
  public override fun updateTemperamentLastUsed(lastUsed: Long, uuid: UUID) {
    driver.execute(2_078_730_866, """
        |UPDATE temperament
        |SET lastUsed = ?
        |WHERE uuid = ?
        """.trimMargin(), 2) {
          bindLong(1, lastUsed)
          bindString(2, database.temperamentAdapter().uuidAdapter().encode(uuid))
        }
    notifyQueries(2_078_730_866) {
      database.getTuningDao().temperamentByUuidQueries +
          database.getTuningDao().allTemperamentsQueries
    }
  }

  /**
   * Changes five fields in one statement but leaves editable and lastUsed untouched. The uuid is
   * bound last, at index 6, because it sits in the WHERE clause after the SET values.
   */
  public override fun updateTuning(
    title: String,
    notes: String,
    instrumentTransposition: String,
    showTightenStringHint: Boolean,
    showCentsOffsets: Boolean,
    uuid: UUID,
  ) {
    driver.execute(-1_885_090_680, """
        |UPDATE instrumenttuning
        |SET title = ?, notes = ?, instrumentTransposition = ?, showTightenStringHint = ?, showCentsOffsets = ?
        |WHERE uuid = ?
        """.trimMargin(), 6) {
          bindString(1, title)
          bindString(2, notes)
          bindString(3, instrumentTransposition)
          bindLong(4, if (showTightenStringHint) 1L else 0L)
          bindLong(5, if (showCentsOffsets) 1L else 0L)
          bindString(6, database.instrumentTuningAdapter().uuidAdapter().encode(uuid))
        }
    notifyQueries(-1_885_090_680) {
      database.getTuningDao().allTuningsQueries +
          database.getTuningDao().tuningByUuidQueries
    }
  }

  /**
   * Hands out the live by-uuid list itself, not a copy, so callers see later registrations; there
   * is no such getter for the all-rows lists.
   */
  public fun getTemperamentByUuidQueries(): MutableList<Query<*>> = temperamentByUuidQueries

  public fun getTuningByUuidQueries(): MutableList<Query<*>> = tuningByUuidQueries

  /**
   * An inner class, so execute can reach the outer driver and database. It registers with
   * tuningByUuidQueries through its Query constructor and reruns the SELECT with its stored uuid
   * on every execute.
   */
  private inner class SelectTuningByUuidQuery<out T : Any>(
    private val uuid: UUID,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(tuningByUuidQueries, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(2_145_053_453, """SELECT * FROM instrumenttuning WHERE uuid=?""",
        1) {
      bindString(1, database.instrumentTuningAdapter().uuidAdapter().encode(uuid))
    }

    /**
     * Returns a label combining the statement file and query name.
     */
    public override fun toString(): String = "InstrumentTuning.sq:SelectTuningByUuid"
  }

  /**
   * The temperament counterpart: it joins temperamentByUuidQueries and binds its uuid through the
   * temperament adapter on each execute.
   */
  private inner class SelectTemperamentByUuidQuery<out T : Any>(
    private val uuid: UUID,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(temperamentByUuidQueries, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(832_399_658, """SELECT * FROM temperament WHERE uuid=?""",
        1) {
      bindString(1, database.temperamentAdapter().uuidAdapter().encode(uuid))
    }

    public override fun toString(): String = "InstrumentTuning.sq:SelectTemperamentByUuid"
  }
}
