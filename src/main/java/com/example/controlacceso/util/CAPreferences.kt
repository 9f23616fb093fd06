/*
 * Keeps the gate's settings in one private SharedPreferences file and mirrors them in a StateFlow
 * of ConfigDTO. Every setter goes through write, which stores the change and then rebuilds the
 * whole snapshot with read, so current and enablements() reflect a write as soon as the setter
 * returns. The device id is read once at construction and written only when absent.
 */
package com.example.controlacceso.util

import android.content.Context
import android.content.SharedPreferences
import com.example.controlacceso.local.dtos.ConfigDTO
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

private const val PREFERENCES = "control_acceso"
private const val IP_PORT = "ip_port"
private const val UPDATED = "updated"
private const val ENABLEMENTS = "enablements"
private const val ALLOW_ENTRY = "allow_entry"
private const val USE_CAMERA = "use_camera"
private const val DEVICE_ID = "device_id"

/**
 * The device's configuration, kept in SharedPreferences. current changes on each write.
 */
class CAPreferences(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    /**
     * Filled from disk at construction, so a second instance over the same file starts with the
     * same values.
     */
    private val state = MutableStateFlow(read())

    val current: StateFlow<ConfigDTO> = state.asStateFlow()

    /**
     * This device's id, made on first use and kept.
     */
    val deviceId: String = preferences.getString(DEVICE_ID, null)
        ?: UUID.randomUUID().toString().also { id -> write { putString(DEVICE_ID, id) } }

    fun setTickantelIp(value: String) = write { putString(IP_PORT, value) }

    fun setUpdated(time: Long) = write { putLong(UPDATED, time) }

    /**
     * Stored as one comma-joined string, for example [3, 4] becomes "3,4" and an empty list
     * becomes an empty string.
     */
    fun setEnablements(ids: List<Long>) = write { putString(ENABLEMENTS, ids.joinToString(",")) }

    fun setAllowsEntry(value: Boolean) = write { putBoolean(ALLOW_ENTRY, value) }

    fun enablements(): List<Long> = state.value.enablements

    private fun write(change: SharedPreferences.Editor.() -> Unit) {
        // The inner apply runs the change on the editor and the final apply() saves it in the
        // background. The in-memory preferences already hold the new value, and read relies on
        // that right after.
        preferences.edit().apply(change).apply()
        state.value = read()
    }

    /**
     * Missing keys fall back to defaults: no address, 0 for updated, no enablements, entry not
     * allowed and camera on. Empty pieces are dropped before toLong, so an empty string gives an
     * empty list and "3,4" gives [3, 4].
     */
    private fun read() = ConfigDTO(
        ipPort = preferences.getString(IP_PORT, null).orEmpty(),
        updated = preferences.getLong(UPDATED, 0L),
        enablements = preferences.getString(ENABLEMENTS, null).orEmpty().split(",")
            .filter { it.isNotEmpty() }.map { it.toLong() },
        allowEntry = preferences.getBoolean(ALLOW_ENTRY, false),
        useCamera = preferences.getBoolean(USE_CAMERA, true)
    )
}
