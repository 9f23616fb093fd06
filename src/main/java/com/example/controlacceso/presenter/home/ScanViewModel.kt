/*
 * Turns a scanned ticket code into an entry or temporary-exit decision and publishes the outcome
 * as a ScanResult through one state flow. checkCode cleans the code, looks it up locally and, by
 * reading mode, passes it to burnAccessIn or burnAccessOut. Each of those checks the ticket's
 * enablement against the enablements in preferences, then checks its status before burning it.
 * Failures emit an Error and are logged, while success attaches the enablement, emits Success and
 * logs the operation. selectedSpectacle is written by every scan and feeds spectacleName, so the
 * screen follows the last resolved ticket.
 */
package com.example.controlacceso.presenter.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.controlacceso.R
import com.example.controlacceso.local.db.Access
import com.example.controlacceso.presenter.usecase.BurnAccessCase
import com.example.controlacceso.presenter.usecase.BurntEntriesCase
import com.example.controlacceso.presenter.usecase.GetEnablementsCase
import com.example.controlacceso.presenter.usecase.GetLocalAccessCase
import com.example.controlacceso.presenter.usecase.LogsCase
import com.example.controlacceso.remote.response.OperacionControlAcceso
import com.example.controlacceso.remote.response.ReadingMode
import com.example.controlacceso.remote.response.TipoDeError
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.NORMAL_FORMAT
import com.example.controlacceso.util.ResUtil
import com.example.controlacceso.util.TonePlayer
import com.example.controlacceso.util.toDateFormat
import com.example.controlacceso.util.toNormalFormat

import java.text.Normalizer
import java.util.regex.Pattern

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ScanViewModel(
    private val preferences: CAPreferences, private val resUtil: ResUtil,
    private val localAccessCase: GetLocalAccessCase,
    private val burnAccessCase: BurnAccessCase,
    private val logsCase: LogsCase,
    private val enablementsCase: GetEnablementsCase,
    entriesCase: BurntEntriesCase,
) : ViewModel() {

    /**
     * Starts as None and is written only by the scan paths; the UI reads it through stateFlow().
     */
    private val state: MutableStateFlow<ScanResult> = MutableStateFlow(ScanResult.None)

    fun stateFlow(): StateFlow<ScanResult> = state.asStateFlow()

    /**
     * Emits the stored update time again each time preferences.current emits.
     */
    val syncTime = preferences.current.map { it.updated }
    val entriesQty = entriesCase()
    /**
     * An empty string means no ticket was resolved; a failed lookup resets it to this.
     */
    private val selectedSpectacle = MutableStateFlow("")

    // With exactly one configured enablement its spectacle is shown; otherwise the last selected one
    val spectacleName = selectedSpectacle.combine(preferences.current.map { it.enablements }) { selection, list ->
        if (list.size != 1) selection else enablementsCase.single(list.first()).espectaculo.nombre
    }

    /**
     * The burn methods launch their own coroutines on viewModelScope, so the Job returned here
     * does not wait for the burn to finish.
     */
    fun checkCode(code: String, mode: ReadingMode) = viewModelScope.launch {
        val cleanedCode = cleanCharacters(code)
        val access = localAccessCase(cleanedCode)
        if (access != null) {
            // A found ticket in any other reading mode is ignored: no state is emitted and nothing
            // is logged.
            when (mode) {
                ReadingMode.INGRESO -> burnAccessIn(access)
                ReadingMode.SALIDA_TEMPORAL -> burnAccessOut(access)
                else -> Unit
            }
        } else {
            // Cleared so the spectacle of an earlier ticket is not left on screen next to a
            // not-found error.
            selectedSpectacle.emit("")
            state.emit(
                ScanResult.Error(
                    resUtil.getString(R.string.ticket_not_found),
                    resUtil.getString(R.string.ticket_not_found_error, cleanedCode)
                )
            )
            TonePlayer.playErrorTone()
            // The log records SALIDA_MOMENTANEA only for SALIDA_TEMPORAL mode; every other mode is
            // logged as INGRESO.
            logsCase.logError(
                resUtil.getString(R.string.ticket_not_found_error, cleanedCode), TipoDeError.NO_EXISTE,
                if (mode == ReadingMode.SALIDA_TEMPORAL) OperacionControlAcceso.SALIDA_MOMENTANEA else OperacionControlAcceso.INGRESO)
        }
    }

    // Decomposes accented characters and keeps only letters, digits and underscores
    private fun cleanCharacters(input: String): String {
        // NFD splits a letter such as é into e plus a combining accent, which the pattern then
        // strips, so "Café-12" becomes "Cafe12".
        val normalized = Normalizer.normalize(input, Normalizer.Form.NFD)
        val pattern = Pattern.compile("[^A-Za-z_0-9]")
        val matcher = pattern.matcher(normalized)

        return matcher.replaceAll("")
    }

    private fun burnAccessIn(access: Access) = viewModelScope.launch {
        val enablement = enablementsCase.single(access.habilitacionControlId)
        selectedSpectacle.emit(enablement.espectaculo.nombre)

        // The ticket's enablement must be one of those selected on this device; this rejection
        // emits and logs but plays no tone.
        if (!preferences.enablements().contains(enablement.id)) {
            state.emit(
                ScanResult.Error(
                    title = resUtil.getString(R.string.error_ingreso),
                    subtitle = resUtil.getString(R.string.ticket_wrong_enablement, access.codigoIngreso)
                )
            )
            logsCase.logAccessError(access, resUtil.getString(R.string.ticket_wrong_enablement, access.codigoIngreso), OperacionControlAcceso.INGRESO, TipoDeError.HABILITACION_INCORRECTA)
            return@launch
        } else {
            // Entry goes ahead when any of noStatus, statusOut or statusNotIn is true; every other
            // status is rejected as an illegal state.
            if (!access.noStatus() && !access.statusOut() && !access.statusNotIn()) {
                var msg = ""
                // An already-entered ticket gets a detailed message with its burn time and whether
                // this device or another one burned it; other states show the raw estado value.
                if (access.estado == "INGRESADO") {
                    msg = resUtil.getString(
                        R.string.access_code_already_in,
                        access.codigoIngreso,
                        access.burnAccessTime,
                        getBurnAccessDevice(access.ultimoDispositivo)
                    )
                } else {
                    msg = resUtil.getString(R.string.access_code_invalid, access.estado)
                }
                state.emit(
                    ScanResult.Error(
                        title = resUtil.getString(R.string.error_ingreso), subtitle = msg
                    )
                )
                TonePlayer.playErrorTone()
                logsCase.logAccessError(
                    access, msg, OperacionControlAcceso.INGRESO, TipoDeError.ESTADO_ILEGAL
                )
                return@launch
            } else {
                // burnIn completes before Success is emitted, so observers see the result only
                // after the burn.
                burnAccessCase.burnIn(access)
            }
        }

        // Attaching the enablement lets the Success result carry the spectacle and control details
        // with the access.
        access.setEnablementControl(enablement)
        state.emit(ScanResult.Success(access))
        logsCase.logAccess(access, OperacionControlAcceso.INGRESO)
    }

    private fun getBurnAccessDevice(device: String?): String {
        // Compares the device that last burned the ticket with this device's id to choose between
        // the two messages.
        if (device == preferences.deviceId) {
            return resUtil.getString(R.string.access_code_already_in_this_PDA)
        }

        return resUtil.getString(R.string.access_code_already_in_other_PDA)
    }

    private fun burnAccessOut(access: Access) = viewModelScope.launch {
        val enablement = enablementsCase.single(access.habilitacionControlId)
        selectedSpectacle.emit(enablement.espectaculo.nombre)

        // Same enablement check as for entry, logged under SALIDA_MOMENTANEA instead.
        if (!preferences.enablements().contains(enablement.id)) {
            val msg = resUtil.getString(R.string.ticket_wrong_enablement, access.codigoIngreso)
            state.emit(
                ScanResult.Error(
                    title = resUtil.getString(R.string.error_salida_momentanea),
                    subtitle = msg
                )
            )
            logsCase.logAccessError(
                access, msg,
                OperacionControlAcceso.SALIDA_MOMENTANEA,
                TipoDeError.HABILITACION_INCORRECTA
            )
            return@launch
        } else {
            // A temporary exit needs both an enablement that allows re-entry and a ticket
            // currently in; missing either one leads to the error branch.
            if (enablement.permiteReingreso && access.statusIn()) {
                burnAccessCase.burnOut(access)
            } else {
                var msg = ""
                // The earlier exit time comes from syncAcceso when it is set, otherwise from
                // fechaHora formatted with NORMAL_FORMAT.
                if (access.statusOut()) {
                    msg = resUtil.getString(
                        R.string.access_code_already_out,
                        access.codigoIngreso,
                        access.syncAcceso?.toNormalFormat()
                            ?: access.fechaHora.toDateFormat(NORMAL_FORMAT)
                    )
                } else {
                    msg = resUtil.getString(R.string.access_code_invalid_out, access.estado)
                }
                state.emit(
                    ScanResult.Error(
                        title = resUtil.getString(R.string.error_salida_momentanea), subtitle = msg
                    )
                )
                TonePlayer.playErrorTone()
                logsCase.logAccessError(
                    access, msg, OperacionControlAcceso.SALIDA_MOMENTANEA,
                    TipoDeError.ESTADO_ILEGAL
                )
                return@launch
            }
        }

        access.setEnablementControl(enablement)
        state.emit(ScanResult.Success(access))
        logsCase.logAccess(access, OperacionControlAcceso.SALIDA_MOMENTANEA)
    }

    /**
     * Records a general operation that is not tied to any scanned ticket.
     */
    fun log(operation: OperacionControlAcceso) = viewModelScope.launch {
        logsCase.logGeneral(operation)
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the tone player when this ViewModel is discarded.
        TonePlayer.release()
    }

}
