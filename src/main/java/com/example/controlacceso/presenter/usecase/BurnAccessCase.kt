package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.db.AccessDatabase
import com.example.controlacceso.util.CAPreferences

/**
 * Stores a reading at the gate: the access's new state, the time and this device.
 */
class BurnAccessCase(private val database: AccessDatabase, private val preferences: CAPreferences) {

    fun burnIn(access: Access) = burn(access, Access.STATUS_IN)

    fun burnOut(access: Access) = burn(access, Access.STATUS_OUT)

    private fun burn(access: Access, status: String) {
        access.estado = status
        access.fechaHora = System.currentTimeMillis()
        access.ultimoDispositivo = preferences.deviceId
        database.saveAccess(access)
    }
}
