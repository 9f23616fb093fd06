package com.example.controlacceso.local.db

import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.util.toNormalFormat

/**
 * An access (ticket) of an enablement, as downloaded from the ticket server and burnt at the gate.
 *
 * @param fechaHora the time of its last change, in epoch millis
 * @param syncAcceso the time the server last synced it, when it did
 */
class Access(
    val codigoIngreso: String,
    val habilitacionControlId: Long,
    var estado: String?,
    var fechaHora: Long,
    val syncAcceso: Long?,
    var ultimoDispositivo: String?,
    val nombreSector: String?,
    val fila: String?,
    val asiento: String?,
    val nombreBeneficiario: String?,
    val documentoBeneficiario: String?
) {
    var enablementControl: HabilitacionControlResponse? = null
        private set

    val burnAccessTime: String
        get() = fechaHora.toNormalFormat()

    fun noStatus() = estado.isNullOrEmpty()

    fun statusIn() = estado == STATUS_IN

    fun statusOut() = estado == STATUS_OUT

    fun statusNotIn() = estado == STATUS_NOT_IN

    fun setEnablementControl(enablement: HabilitacionControlResponse) {
        enablementControl = enablement
    }

    companion object {
        const val STATUS_IN = "INGRESADO"
        const val STATUS_OUT = "SALIDA_MOMENTANEA"
        const val STATUS_NOT_IN = "NO_INGRESADO"
    }
}
