package app.database

import app.tuning.InstrumentTuning
import app.tuning.Temperament
import app.tuning.TuningDao
import java.util.UUID

/**
 * Implements TuningDao over the instrumenttuning and temperament tables. Each write binds its
 * values, then hands n the live-query lists for the table it wrote, under the same integer key
 * passed to driver.T.
 */
internal class InstrumentTuningQueries(
  private val database: Database,
  private val driver: t2.b_2,
) : r2.f_2(driver), TuningDao {
  // Live queries that are notified when the table they read changes
  private val allTuningsQueries: MutableList<r2.b_2<*>> = u2.a_2.a()

  private val tuningByUuidQueries: MutableList<r2.b_2<*>> = u2.a_2.a()

  private val allTemperamentsQueries: MutableList<r2.b_2<*>> = u2.a_2.a()

  private val temperamentByUuidQueries: MutableList<r2.b_2<*>> = u2.a_2.a()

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
  ) -> T): r2.b_2<T> = r2.c_2.a(912_479_299, allTuningsQueries, driver, "InstrumentTuning.sq",
      "SelectAllTunings", "SELECT * FROM instrumenttuning") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!.let { database.instrumentTuningAdapter().uuidAdapter().b(it) },
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!! == 1L,
      cursor.getLong(5)!! == 1L,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!! == 1L
    )
  }

  public override fun getAllTunings(): r2.b_2<InstrumentTuning> = selectAllTunings { id, uuid,
      title, notes, showTightenStringHint, showCentsOffsets, instrumentTransposition, lastUsed,
      editable ->
    InstrumentTuning(
      id, uuid, title, notes, showTightenStringHint, showCentsOffsets, instrumentTransposition,
      lastUsed, editable)
  }

  public override fun updateTuning(
    uuid: UUID,
    title: String,
    notes: String,
    instrumentTransposition: String,
    showTightenStringHint: Boolean,
    showCentsOffsets: Boolean,
    editable: Boolean,
  ) {
    // Placeholders are 1-based and the count argument, 7 here, must equal the number of ? marks.
    // trimMargin strips the leading | from each line.
    driver.T(-190_766_472, """
        |INSERT INTO instrumenttuning(uuid, title, notes, instrumentTransposition, showTightenStringHint, showCentsOffsets, editable)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          d(1, database.instrumentTuningAdapter().uuidAdapter().a(uuid))
          d(2, title)
          d(3, notes)
          d(4, instrumentTransposition)
          // Booleans are written as 1/0 so they match the == 1L reads in the selects.
          e(5, if (showTightenStringHint) 1L else 0L)
          e(6, if (showCentsOffsets) 1L else 0L)
          e(7, if (editable) 1L else 0L)
        }
    // Keep this key equal to the one given to driver.T above. Every instrumenttuning write lists
    // both the all-rows and the by-uuid queries, so either kind of reader is reached.
    n(-190_766_472) {
      database.instrumentTuningQueries().allTuningsQueries +
          database.instrumentTuningQueries().tuningByUuidQueries
    }
  }

  public override fun updateTuningLastUsed(lastUsed: Long, uuid: UUID) {
    driver.T(960_092_717, """
        |UPDATE instrumenttuning
        |SET lastUsed = ?
        |WHERE uuid = ?
        """.trimMargin(), 2) {
          e(1, lastUsed)
          // The uuid is written with the adapter's a and read back with b, so both sides must
          // agree on the same text form.
          d(2, database.instrumentTuningAdapter().uuidAdapter().a(uuid))
        }
    n(960_092_717) {
      database.instrumentTuningQueries().allTuningsQueries +
          database.instrumentTuningQueries().tuningByUuidQueries
    }
  }

  public override fun deleteTuning(uuid: UUID) {
    driver.T(-1_704_892_438, """DELETE FROM instrumenttuning WHERE uuid=?""", 1) {
      d(1, database.instrumentTuningAdapter().uuidAdapter().a(uuid))
    }
    n(-1_704_892_438) {
      database.instrumentTuningQueries().allTuningsQueries +
          database.instrumentTuningQueries().tuningByUuidQueries
    }
  }

  public override fun deleteTemperament(uuid: UUID) {
    driver.T(1_194_912_329, """DELETE FROM temperament WHERE uuid=?""", 1) {
      d(1, database.temperamentAdapter().uuidAdapter().a(uuid))
    }
    // Temperament writes list only temperament queries. Tuning readers are never touched by these.
    n(1_194_912_329) {
      database.instrumentTuningQueries().temperamentByUuidQueries +
          database.instrumentTuningQueries().allTemperamentsQueries
    }
  }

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
  ) -> T): r2.b_2<T> = SelectTuningByUuidQuery(uuid) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!.let { database.instrumentTuningAdapter().uuidAdapter().b(it) },
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!! == 1L,
      cursor.getLong(5)!! == 1L,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!! == 1L
    )
  }

  public override fun getTuning(uuid: UUID): r2.b_2<InstrumentTuning> = selectTuningByUuid(uuid) {
      // The parameter is named uuid_ so it does not shadow the method's uuid argument.
      id, uuid_, title, notes, showTightenStringHint, showCentsOffsets, instrumentTransposition,
      lastUsed, editable ->
    InstrumentTuning(
      id, uuid_, title, notes, showTightenStringHint, showCentsOffsets, instrumentTransposition,
      lastUsed, editable)
  }

  public override fun updateTemperament(
    title: String,
    offsets: String,
    uuid: UUID,
  ) {
    driver.T(-42_813_333, """
        |UPDATE temperament
        |SET title = ?, offsets = ?
        |WHERE uuid = ?
        """.trimMargin(), 3) {
          d(1, title)
          d(2, offsets)
          d(3, database.temperamentAdapter().uuidAdapter().a(uuid))
        }
    n(-42_813_333) {
      database.instrumentTuningQueries().temperamentByUuidQueries +
          database.instrumentTuningQueries().allTemperamentsQueries
    }
  }

  public fun <T : Any> selectAllTemperaments(mapper: (
    id: Long,
    uuid: UUID,
    title: String,
    offsets: String,
    editable: Boolean,
    lastUsed: Long,
  ) -> T): r2.b_2<T> = r2.c_2.a(1_789_041_936, allTemperamentsQueries, driver, "InstrumentTuning.sq",
      "SelectAllTemperaments", "SELECT * FROM temperament") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!.let { database.temperamentAdapter().uuidAdapter().b(it) },
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!! == 1L,
      cursor.getLong(5)!!
    )
  }

  public override fun getAllTemperaments(): r2.b_2<Temperament> = selectAllTemperaments { id, uuid,
      title, offsets, editable, lastUsed ->
    Temperament(
      id, uuid, title, offsets, editable, lastUsed)
  }

  public fun <T : Any> selectTemperamentByUuid(uuid: UUID, mapper: (
    id: Long,
    uuid: UUID,
    title: String,
    offsets: String,
    editable: Boolean,
    lastUsed: Long,
  ) -> T): r2.b_2<T> = SelectTemperamentByUuidQuery(uuid) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!.let { database.temperamentAdapter().uuidAdapter().b(it) },
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!! == 1L,
      cursor.getLong(5)!!
    )
  }

  public override fun getTemperament(uuid: UUID): r2.b_2<Temperament> = selectTemperamentByUuid(uuid)
      { id, uuid_, title, offsets, editable, lastUsed ->
    Temperament(
      id, uuid_, title, offsets, editable, lastUsed)
  }

  public override fun insertTemperament(
    uuid: UUID,
    title: String,
    offsets: String,
    editable: Boolean,
  ) {
    driver.T(-737_306_501, """
        |INSERT INTO temperament(uuid, title, offsets, editable)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          d(1, database.temperamentAdapter().uuidAdapter().a(uuid))
          d(2, title)
          d(3, offsets)
          e(4, if (editable) 1L else 0L)
        }
    n(-737_306_501) {
      database.instrumentTuningQueries().temperamentByUuidQueries +
          database.instrumentTuningQueries().allTemperamentsQueries
    }
  }

  public override fun updateTemperamentLastUsed(lastUsed: Long, uuid: UUID) {
    driver.T(2_078_730_866, """
        |UPDATE temperament
        |SET lastUsed = ?
        |WHERE uuid = ?
        """.trimMargin(), 2) {
          e(1, lastUsed)
          d(2, database.temperamentAdapter().uuidAdapter().a(uuid))
        }
    n(2_078_730_866) {
      database.instrumentTuningQueries().temperamentByUuidQueries +
          database.instrumentTuningQueries().allTemperamentsQueries
    }
  }

  public override fun insertTuning(
    title: String,
    notes: String,
    instrumentTransposition: String,
    showTightenStringHint: Boolean,
    showCentsOffsets: Boolean,
    uuid: UUID,
  ) {
    driver.T(-1_885_090_680, """
        |UPDATE instrumenttuning
        |SET title = ?, notes = ?, instrumentTransposition = ?, showTightenStringHint = ?, showCentsOffsets = ?
        |WHERE uuid = ?
        """.trimMargin(), 6) {
          d(1, title)
          d(2, notes)
          d(3, instrumentTransposition)
          e(4, if (showTightenStringHint) 1L else 0L)
          e(5, if (showCentsOffsets) 1L else 0L)
          d(6, database.instrumentTuningAdapter().uuidAdapter().a(uuid))
        }
    n(-1_885_090_680) {
      database.instrumentTuningQueries().allTuningsQueries +
          database.instrumentTuningQueries().tuningByUuidQueries
    }
  }

  /**
   * Returns the backing list itself, not a copy, so changes made by callers affect which queries
   * the temperament writes reach.
   */
  public fun getTemperamentByUuidQueries(): MutableList<r2.b_2<*>> = temperamentByUuidQueries

  /**
   * Returns the backing list itself, so callers can add or remove registrations in it.
   */
  public fun getTuningByUuidQueries(): MutableList<r2.b_2<*>> = tuningByUuidQueries

  /**
   * Passing tuningByUuidQueries to the base class is what makes every instrumenttuning write in
   * this class list this query.
   */
  private inner class SelectTuningByUuidQuery<out T : Any>(
    private val uuid: UUID,
    mapper: (t2.a_2) -> T,
  ) : r2.b_2<T>(tuningByUuidQueries, mapper) {
    /**
     * The uuid bound here is the one fixed at construction. A different uuid needs a new query
     * object.
     */
    public override fun a(): t2.a_2 = driver.n(2_145_053_453, """SELECT * FROM instrumenttuning WHERE uuid=?""",
        1) {
      d(1, database.instrumentTuningAdapter().uuidAdapter().a(uuid))
    }

    /**
     * Label built from the source file and query name, matching the names used by the all-rows
     * selects.
     */
    public override fun toString(): String = "InstrumentTuning.sq:SelectTuningByUuid"
  }

  /**
   * Registered in temperamentByUuidQueries, so only temperament writes reach it.
   */
  private inner class SelectTemperamentByUuidQuery<out T : Any>(
    private val uuid: UUID,
    mapper: (t2.a_2) -> T,
  ) : r2.b_2<T>(temperamentByUuidQueries, mapper) {
    public override fun a(): t2.a_2 = driver.n(832_399_658, """SELECT * FROM temperament WHERE uuid=?""",
        1) {
      d(1, database.temperamentAdapter().uuidAdapter().a(uuid))
    }

    public override fun toString(): String = "InstrumentTuning.sq:SelectTemperamentByUuid"
  }
}
