/*
 * Supplies compact default implementations for a LayoutDesign, so an implementing screen only
 * overrides what differs. Each text style copies a MaterialTheme typography entry and replaces
 * only its font size with a compact value from Dimens. These functions are Composable because they
 * read MaterialTheme from the current composition. The padding properties are getters, so a new
 * PaddingValues is built on every access.
 */
package com.example.controlacceso.presenter.style

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Interfaz que define los estilos visuales compactos (para pantallas pequeñas/móviles)
 * de la aplicación.
 */
interface CompactLayoutDesign : LayoutDesign {
    // Estilos de texto

    @Composable
    override fun accessCounterStyle() = MaterialTheme.typography.titleLarge.copy(
        fontSize = Dimens.ACCESS_COUNTER_COLUMN_QUANTITY_SIZE_COMPACT
    )

    /**
     * Starts from displayMedium, the same base as linkButtonStyle and errorDescriptionStyle, so
     * these three differ only in font size.
     */
    @Composable
    override fun accessLabelStyle() = MaterialTheme.typography.displayMedium.copy(
        fontSize = Dimens.ACCESS_COUNTER_COLUMN_LABEL_SIZE_COMPACT
    )

    @Composable
    override fun syncLabelStyle() = MaterialTheme.typography.labelSmall.copy(
        fontSize = Dimens.SYNC_LABEL_TEXT_SIZE_COMPACT
    )

    @Composable
    override fun usernameStyle() = MaterialTheme.typography.titleSmall.copy(
        fontSize = Dimens.USER_INFO_TEXT_SIZE_COMPACT
    )

    @Composable
    override fun userdocStyle() = MaterialTheme.typography.labelMedium.copy(
        fontSize = Dimens.USER_DOC_TEXT_SIZE_COMPACT
    )

    @Composable
    override fun linkButtonStyle() = MaterialTheme.typography.displayMedium.copy(
        fontSize = Dimens.MANUAL_ENTRY_TEXT_SIZE_COMPACT
    )
    @Composable
    override fun buttonLabelStyle() = MaterialTheme.typography.titleMedium.copy(
        fontSize = Dimens.BUTTON_LABEL_SIZE_COMPACT
    )

    @Composable
    override fun errorTitleStyle() = MaterialTheme.typography.displayLarge.copy(
        fontSize = Dimens.ERROR_TITLE_SIZE_COMPACT
    )

    @Composable
    override fun errorDescriptionStyle() = MaterialTheme.typography.displayMedium.copy(
        fontSize = Dimens.ERROR_DESCRIPTION_SIZE_COMPACT
    )

    // Estilos de texto para los botones de selección de tabs

    @Composable
    override fun tabSelectorFontStyle() = MaterialTheme.typography.titleSmall

    /**
     * Returns titleSmall unchanged, with no compact font size, just like tabSelectorFontStyle.
     */
    @Composable
    override fun titleStyle() = MaterialTheme.typography.titleSmall

// Paddings

    override val windowPadding
        get() = PaddingValues(horizontal = Dimens.PADDING_MEDIUM)

    /**
     * Only top and bottom get PADDING_SMALLER; horizontal stays zero.
     */
    override val verticalSpacing
        get() = PaddingValues(vertical = Dimens.PADDING_SMALLER)

    override val titlePadding
        get() = PaddingValues(Dimens.PADDING_SMALLER)

    override val statusIconPadding
        get() = PaddingValues(Dimens.PADDING_MEDIUM)

    /**
     * The horizontal inset matches windowPadding's PADDING_MEDIUM, while the vertical inset is the
     * smaller PADDING_SMALLER.
     */
    override val statusRowPadding
        get() = PaddingValues(horizontal = Dimens.PADDING_MEDIUM, vertical = Dimens.PADDING_SMALLER)

    override val statusRowDividerPadding
        get() = PaddingValues(horizontal = Dimens.PADDING_SMALLER)

    /**
     * Bottom is left at zero, unlike errorDescriptionPadding, which pads all four sides with
     * PADDING_SMALL.
     */
    override val errorTitlePadding
        get() = PaddingValues(start = Dimens.PADDING_SMALL, top = Dimens.PADDING_SMALL, end = Dimens.PADDING_SMALL)

    override val errorDescriptionPadding
        get() = PaddingValues(Dimens.PADDING_SMALL)
}
