/*
 * Exposes stored configuration from the preferences and saves a new IP/port value through them.
 */
package com.example.controlacceso.presenter.config

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.controlacceso.local.dtos.ConfigDTO
import com.example.controlacceso.util.CAPreferences
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ConfigViewModel(
    private val preferences: CAPreferences
) : ViewModel() {

    val configuration: StateFlow<ConfigDTO> = preferences.current

    /**
     * Runs in viewModelScope, so clearing the view model cancels a pending write; callers can join
     * the returned Job.
     */
    fun updateIpPort(value: String): Job = viewModelScope.launch {
        preferences.setTickantelIp(value)
    }
}
