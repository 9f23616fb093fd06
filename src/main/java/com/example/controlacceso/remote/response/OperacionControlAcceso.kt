package com.example.controlacceso.remote.response

/**
 * The operations written to the log.
 */
enum class OperacionControlAcceso {
    INGRESO,
    SALIDA_MOMENTANEA,
    LOGIN,
    LOGOUT
}
