/*
 * Wraps the list that EnablementsScreen renders; Result is its only case.
 */
package com.example.controlacceso.presenter.enablements

import com.example.controlacceso.remote.response.HabilitacionControlResponse

sealed class State {
    data class Result(val list: List<HabilitacionControlResponse>) : State()
}
