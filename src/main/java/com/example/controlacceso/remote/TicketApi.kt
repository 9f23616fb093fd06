/*
 * Fetches two JSON arrays over HTTP and maps each element to a model object. Both public calls go
 * through read, which builds the URL from the stored address and throws IOException for any status
 * other than 200. read parses the whole body as a JSONArray, so a body that is not an array, or an
 * element missing a required field, raises JSONException. The connection is closed after every
 * call, whether it succeeds or fails.
 */
package com.example.controlacceso.remote

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.remote.response.EspectaculoResponse
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.util.CAPreferences
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * The same limit applies to connecting and to reading, so each phase gives up after 10 s without
 * progress.
 */
private const val TIMEOUT_MILLIS = 10_000

/**
 * Reads the enablements and their accesses from the ticket server at the address (ip:port) stored
 * in the preferences. Blocking: call it off the main thread.
 */
class TicketApi(private val preferences: CAPreferences) {

    fun enablements(): List<HabilitacionControlResponse> = read("habilitaciones") {
        HabilitacionControlResponse(
            id = getLong("id"),
            permiteReingreso = getBoolean("permiteReingreso"),
            espectaculo = EspectaculoResponse(getJSONObject("espectaculo").getString("nombre"))
        )
    }

    /**
     * The accesses of all enablements.
     */
    fun accesses(): List<Access> = read("accesos") {
        Access(
            codigoIngreso = getString("codigoIngreso"),
            habilitacionControlId = getLong("habilitacionControlId"),
            estado = text("estado"),
            fechaHora = optLong("fechaHora"),
            syncAcceso = if (isNull("syncAcceso")) null else getLong("syncAcceso"),
            ultimoDispositivo = text("ultimoDispositivo"),
            nombreSector = text("nombreSector"),
            fila = text("fila"),
            asiento = text("asiento"),
            nombreBeneficiario = text("nombreBeneficiario"),
            documentoBeneficiario = text("documentoBeneficiario")
        )
    }

    private fun <T> read(path: String, item: JSONObject.() -> T): List<T> {
        // The address is read at call time, so a change saved in the config screen applies to the
        // next request without rebuilding this singleton.
        val connection = URL("http://${preferences.current.value.ipPort}/$path").openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MILLIS
        connection.readTimeout = TIMEOUT_MILLIS
        try {
            // Reading responseCode sends the request, so an unreachable server throws IOException
            // here.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("$path: HTTP ${connection.responseCode}")
            }
            val array = JSONArray(connection.inputStream.bufferedReader().use { it.readText() })
            // The list is built eagerly, so one element that fails to parse discards the whole
            // response.
            return List(array.length()) { array.getJSONObject(it).item() }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * isNull is true for both a missing key and JSON null, so both become null, whereas getString
     * would throw on a missing key.
     */
    private fun JSONObject.text(name: String): String? = if (isNull(name)) null else getString(name)
}
