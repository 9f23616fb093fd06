/*
 * Keeps the gate's data in one SQLite database with three tables: accesses keyed by entry code,
 * enablements, and a log that is only ever inserted into. Every query runs on the calling thread
 * through SQLiteOpenHelper's readable and writable databases, so the calls block the caller. Both
 * writes to the accesses, saveAccess and saveSync, increment a counter exposed as a StateFlow,
 * which readers such as BurntEntriesCase turn into fresh queries. Private cursor extensions build
 * Access and HabilitacionControlResponse objects by column index, so they depend on the column
 * order of ACCESS_COLUMNS and SELECT_ENABLEMENTS.
 */
package com.example.controlacceso.local.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.controlacceso.remote.response.EspectaculoResponse
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

private const val ACCESSES = "accesos"
private const val ENABLEMENTS = "habilitaciones"
private const val LOGS = "logs"
/**
 * Cursor.toEnablement reads these columns by index in this order: id, permiteReingreso,
 * espectaculo.
 */
private const val SELECT_ENABLEMENTS = "SELECT id, permiteReingreso, espectaculo FROM $ENABLEMENTS"
/**
 * This order must match the indexes in Cursor.toAccess, from 0 for codigoIngreso to 10 for
 * documentoBeneficiario.
 */
private val ACCESS_COLUMNS = arrayOf(
    "codigoIngreso", "habilitacionControlId", "estado", "fechaHora", "syncAcceso", "ultimoDispositivo",
    "nombreSector", "fila", "asiento", "nombreBeneficiario", "documentoBeneficiario"
)

/**
 * The local database: the downloaded enablements and accesses, the burns made at the gate and
 * the logs.
 */
class AccessDatabase(context: Context) : SQLiteOpenHelper(context, "control_acceso.db", null, 1) {

    // Only the changes matter, not the value. Each increment is a new value, so the StateFlow
    // emits after every write, although a slow collector may see only the latest count.
    private val changeCount = MutableStateFlow(0)

    /**
     * Counts the writes to the accesses, so readers know when to read again.
     */
    val changes: StateFlow<Int> = changeCount.asStateFlow()

    override fun onCreate(db: SQLiteDatabase) {
        // codigoIngreso is the primary key, so with CONFLICT_REPLACE a second save of the same
        // code replaces the row instead of adding one.
        db.execSQL(
            "CREATE TABLE $ACCESSES (codigoIngreso TEXT PRIMARY KEY, habilitacionControlId INTEGER NOT NULL, " +
                "estado TEXT, fechaHora INTEGER NOT NULL, syncAcceso INTEGER, ultimoDispositivo TEXT, nombreSector TEXT, " +
                "fila TEXT, asiento TEXT, nombreBeneficiario TEXT, documentoBeneficiario TEXT)"
        )
        // permiteReingreso is stored as 0 or 1, and espectaculo keeps only the spectacle's name.
        db.execSQL("CREATE TABLE $ENABLEMENTS (id INTEGER PRIMARY KEY, permiteReingreso INTEGER NOT NULL, espectaculo TEXT NOT NULL)")
        db.execSQL(
            "CREATE TABLE $LOGS (id INTEGER PRIMARY KEY AUTOINCREMENT, operacion TEXT NOT NULL, tipoDeError TEXT, " +
                "mensaje TEXT, codigoIngreso TEXT, dispositivo TEXT NOT NULL, fechaHora INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    // Returns null when no row has the code, and use closes the cursor in both cases.
    fun access(code: String): Access? =
        readableDatabase.query(ACCESSES, ACCESS_COLUMNS, "codigoIngreso = ?", arrayOf(code), null, null, null)
            .use { if (it.moveToFirst()) it.toAccess() else null }

    fun saveAccess(access: Access) {
        writableDatabase.insertWithOnConflict(ACCESSES, null, access.values(), SQLiteDatabase.CONFLICT_REPLACE)
        changeCount.update { it + 1 }
    }

    // COUNT(*) without grouping returns exactly one row, so moveToFirst succeeds here; rows with a
    // NULL estado are not counted.
    fun countIn(): Int = readableDatabase.rawQuery(
        "SELECT COUNT(*) FROM $ACCESSES WHERE estado = ?", arrayOf(Access.STATUS_IN)
    ).use { it.moveToFirst(); it.getInt(0) }

    /**
     * Stores a download: the enablements replace the stored ones, and each access replaces its
     * stored copy, but for the state of a burn made on this device since the server's copy.
     */
    fun saveSync(enablements: List<HabilitacionControlResponse>, accesses: List<Access>, deviceId: String) {
        val db = writableDatabase
        // If anything throws before setTransactionSuccessful, endTransaction rolls back the delete
        // as well, and the previous enablements and accesses stay.
        db.beginTransaction()
        try {
            // Enablements missing from the download are removed. Accesses are only upserted, so
            // codes absent from the download stay stored.
            db.delete(ENABLEMENTS, null, null)
            enablements.forEach {
                db.insert(ENABLEMENTS, null, ContentValues().apply {
                    put("id", it.id)
                    put("permiteReingreso", it.permiteReingreso)
                    put("espectaculo", it.espectaculo.nombre)
                })
            }
            accesses.forEach { remote ->
                val local = access(remote.codigoIngreso)
                // The local burn wins only when this device made it and it is not older than the
                // server's copy. Example: a local fechaHora of 1000 from this device against a
                // remote 900 keeps the local state. A remote 1100, or a local burn from another
                // device, takes the server's copy.
                if (local != null && local.ultimoDispositivo == deviceId && local.fechaHora >= remote.fechaHora) {
                    // Only state, time and device carry over; sector, seat and beneficiary always
                    // come from the server.
                    remote.estado = local.estado
                    remote.fechaHora = local.fechaHora
                    remote.ultimoDispositivo = local.ultimoDispositivo
                }
                // remote is modified in place, so the caller's list ends up holding the merged
                // values.
                db.insertWithOnConflict(ACCESSES, null, remote.values(), SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // There is one increment per sync, reached only after the commit, so readers query again
        // once rather than once per access.
        changeCount.update { it + 1 }
    }

    // Results are sorted by spectacle name, and an empty table gives an empty list because
    // generateSequence stops at the first null.
    fun enablements(): List<HabilitacionControlResponse> =
        readableDatabase.rawQuery("$SELECT_ENABLEMENTS ORDER BY espectaculo", null)
            .use { generateSequence { if (it.moveToNext()) it.toEnablement() else null }.toList() }

    fun enablement(id: Long): HabilitacionControlResponse =
        readableDatabase.rawQuery("$SELECT_ENABLEMENTS WHERE id = ?", arrayOf(id.toString()))
            .use { it.moveToFirst(); it.toEnablement() }

    // Log inserts do not increment changes, so they never cause the access counters to be read
    // again.
    fun log(operation: String, errorType: String?, message: String?, code: String?, device: String, time: Long) {
        writableDatabase.insert(LOGS, null, ContentValues().apply {
            put("operacion", operation)
            put("tipoDeError", errorType)
            put("mensaje", message)
            put("codigoIngreso", code)
            put("dispositivo", device)
            put("fechaHora", time)
        })
    }

    // Maps SQL NULL to Kotlin null explicitly rather than relying on what getString does for a
    // NULL column.
    private fun Cursor.text(index: Int): String? = if (isNull(index)) null else getString(index)

    // getInt(1) != 0 turns the stored 0 or 1 back into permiteReingreso.
    private fun Cursor.toEnablement() =
        HabilitacionControlResponse(getLong(0), getInt(1) != 0, EspectaculoResponse(getString(2)))

    // Index 4 is checked for NULL so that an access the server never synced keeps syncAcceso as
    // null.
    private fun Cursor.toAccess() = Access(
        getString(0), getLong(1), text(2), getLong(3), if (isNull(4)) null else getLong(4), text(5),
        text(6), text(7), text(8), text(9), text(10)
    )

    // Keys match the column names of the accesses table. Every column is written, so a replace
    // also overwrites old values with nulls.
    private fun Access.values() = ContentValues().apply {
        put("codigoIngreso", codigoIngreso)
        put("habilitacionControlId", habilitacionControlId)
        put("estado", estado)
        put("fechaHora", fechaHora)
        put("syncAcceso", syncAcceso)
        put("ultimoDispositivo", ultimoDispositivo)
        put("nombreSector", nombreSector)
        put("fila", fila)
        put("asiento", asiento)
        put("nombreBeneficiario", nombreBeneficiario)
        put("documentoBeneficiario", documentoBeneficiario)
    }
}
