package com.example.controlacceso.util

/**
 * Ends the gate session: the selected enablements and the re-entry flag are cleared.
 */
class SessionManager(private val preferences: CAPreferences) {

    fun clearSession() {
        preferences.setEnablements(emptyList())
        preferences.setAllowsEntry(false)
    }
}
