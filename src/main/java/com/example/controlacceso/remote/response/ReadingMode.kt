package com.example.controlacceso.remote.response

/**
 * What a reading at the gate does: let the access in, or out for a while.
 */
enum class ReadingMode {
    INGRESO,
    SALIDA_TEMPORAL
}
