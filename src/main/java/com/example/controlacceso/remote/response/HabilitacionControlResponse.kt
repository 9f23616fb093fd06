package com.example.controlacceso.remote.response

/**
 * An enablement of the ticket server: the spectacle whose accesses this device may control, and
 * whether they may leave and come back in.
 */
data class HabilitacionControlResponse(
    val id: Long,
    val permiteReingreso: Boolean,
    val espectaculo: EspectaculoResponse
)

data class EspectaculoResponse(val nombre: String)
