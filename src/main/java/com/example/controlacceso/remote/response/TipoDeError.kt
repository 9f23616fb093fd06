package com.example.controlacceso.remote.response

/**
 * Why a reading was rejected, as written to the log.
 */
enum class TipoDeError {
    NO_EXISTE,
    HABILITACION_INCORRECTA,
    ESTADO_ILEGAL
}
