package com.example.controlacceso.presenter.home

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import com.example.controlacceso.local.dtos.ConfigDTO
import com.example.controlacceso.presenter.style.FullLayout
import com.example.controlacceso.presenter.style.LayoutDesign

/**
 * The design for the device's screen; MainActivity provides the compact one on small screens.
 */
val LocalLayoutComposition = staticCompositionLocalOf<LayoutDesign> { FullLayout }

/**
 * The stored configuration, provided by MainActivity and updated on each write.
 */
val LocalConfigComposition = compositionLocalOf { ConfigDTO() }
