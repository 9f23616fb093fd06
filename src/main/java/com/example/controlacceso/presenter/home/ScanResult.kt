package com.example.controlacceso.presenter.home

import com.example.controlacceso.local.db.Access

/**
 * The outcome of the last reading, shown by HomeScreen.
 */
sealed class ScanResult {
    data object None : ScanResult()
    data class Error(val title: String, val subtitle: String) : ScanResult()
    data class Success(val access: Access) : ScanResult()
}
