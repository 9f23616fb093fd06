/*
 * Every public method goes through the private log, which adds the device id from the preferences
 * and the current clock time. The methods differ only in which of error type, message and entry
 * code they pass, and the missing ones are stored as NULL.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.db.AccessDatabase
import com.example.controlacceso.remote.response.OperacionControlAcceso
import com.example.controlacceso.remote.response.TipoDeError
import com.example.controlacceso.util.CAPreferences

/**
 * Writes the gate's operations and errors to the logs table, with this device and the time.
 */
class LogsCase(private val database: AccessDatabase, private val preferences: CAPreferences) {

    fun logGeneral(operation: OperacionControlAcceso) = log(operation)

    fun logError(message: String, type: TipoDeError, operation: OperacionControlAcceso) =
        log(operation, type, message)

    fun logAccessError(access: Access, message: String, operation: OperacionControlAcceso, type: TipoDeError) =
        log(operation, type, message, access.codigoIngreso)

    fun logAccess(access: Access, operation: OperacionControlAcceso) =
        log(operation, code = access.codigoIngreso)

    /**
     * Enum names are stored rather than ordinals, so existing rows keep their meaning if the enums
     * are reordered.
     */
    private fun log(
        operation: OperacionControlAcceso,
        type: TipoDeError? = null,
        message: String? = null,
        code: String? = null
    ) = database.log(operation.name, type?.name, message, code, preferences.deviceId, System.currentTimeMillis())
}
