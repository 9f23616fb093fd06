/*
 * Streams enablements from the use case wrapped as results, stores the user's selection in
 * preferences, logs a login and then calls back; it can also clear the session.
 */
package com.example.controlacceso.presenter.enablements

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.controlacceso.presenter.usecase.GetEnablementsCase
import com.example.controlacceso.presenter.usecase.LogsCase
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.remote.response.OperacionControlAcceso
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.SessionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class EnablementsViewModel(
    case: GetEnablementsCase,
    private val preferences: CAPreferences,
    private val sessionManager: SessionManager,
    private val logsCase: LogsCase
) : ViewModel() {

    val enablements: Flow<State.Result> = case().map { State.Result(it) }

    fun saveEnablementSelection(
        items: List<HabilitacionControlResponse>,
        onFinish: () -> Unit
    ): Job = viewModelScope.launch {
        // Only ids are stored, e.g. items with ids 3 and 7 store [3, 7]; an empty list stores an
        // empty selection with allowsEntry false.
        val enablementsSelection = items.map { it.id }
        // Re-entry is allowed if any selected enablement permits it
        val allowsEntry = items.any { it.permiteReingreso }

        preferences.setEnablements(enablementsSelection)
        preferences.setAllowsEntry(allowsEntry)

        logsCase.logGeneral(OperacionControlAcceso.LOGIN)

        // Called only after the two saves and the login log have returned, inside the same
        // coroutine.
        onFinish()
    }

    fun closeSession(): Job = viewModelScope.launch {
        sessionManager.clearSession()
    }
}
