package com.example.controlacceso.local.dtos

/**
 * The stored configuration of this device.
 *
 * @param ipPort the ticket server's address, as ip:port; empty until the user sets it
 * @param updated the time of the last sync with the server, 0 when never
 * @param enablements the ids of the enablements selected on this device
 * @param allowEntry whether a selected enablement allows re-entry, enabling temporary exits
 * @param useCamera whether the home screen offers the camera scan
 */
data class ConfigDTO(
    val ipPort: String = "",
    val updated: Long = 0L,
    val enablements: List<Long> = emptyList(),
    val allowEntry: Boolean = false,
    val useCamera: Boolean = true
)
