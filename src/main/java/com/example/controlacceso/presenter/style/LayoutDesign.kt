package com.example.controlacceso.presenter.style

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

/**
 * Paddings and text styles of the screens, implemented by the compact and the full design.
 */
interface LayoutDesign {
    val windowPadding: PaddingValues
    val verticalSpacing: PaddingValues
    val titlePadding: PaddingValues
    val statusIconPadding: PaddingValues
    val statusRowPadding: PaddingValues
    val statusRowDividerPadding: PaddingValues
    val errorTitlePadding: PaddingValues
    val errorDescriptionPadding: PaddingValues

    @Composable fun accessCounterStyle(): TextStyle
    @Composable fun accessLabelStyle(): TextStyle
    @Composable fun syncLabelStyle(): TextStyle
    @Composable fun usernameStyle(): TextStyle
    @Composable fun userdocStyle(): TextStyle
    @Composable fun linkButtonStyle(): TextStyle
    @Composable fun buttonLabelStyle(): TextStyle
    @Composable fun errorTitleStyle(): TextStyle
    @Composable fun errorDescriptionStyle(): TextStyle
    @Composable fun tabSelectorFontStyle(): TextStyle
    @Composable fun titleStyle(): TextStyle
}

object CompactLayout : CompactLayoutDesign

object FullLayout : FullLayoutDesign

/**
 * Screens lower than this, as the gate's handheld devices, get the compact design.
 */
const val COMPACT_MAX_HEIGHT_DP = 600

fun layoutDesignFor(screenHeightDp: Int): LayoutDesign =
    if (screenHeightDp < COMPACT_MAX_HEIGHT_DP) CompactLayout else FullLayout
