package com.example.controlacceso.presenter.style

import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * This object provides the color used in the all app screens
 */
object Colors {
    /**
     * All values use 0xFF as the leading alpha byte, so every color is fully opaque.
     */
    val Placeholder = Color(0xFFC0C0C0)
    val Divider = Color(0xFFDDDDDC)
    val Accent = Color(0xFF006CD8)
    val Error = Color(0xFFC0392B)
    val CONNECTION_ONLINE = Color(0xFF27AE60)
    val CONNECTION_OFFLINE = Color(0xFF737070)
    val CONNECTION_ERROR =  Color(0xFFFFAF00)
    val READ_STATUS_NONE = Color(0xFFDDDDDD)
    val READ_STATUS_SUCCESS = Color(0xFF27AE60)
    /**
     * Alias of Error, so changing Error also changes the read-error status color.
     */
    val READ_STATUS_ERROR = Error
    val ACCESS_INFO_BACKGROUND = Color(0xFFCBE1F7)
    val TEXT_COLOR_DARK = Color.Black
    val TEXT_COLOR_LIGHT = Color.White
    val TEXT_COLOR_DISABLED = Color.Gray
    val TAB_BACKGROUND_COLOR = Color.White
    val ICON_TINT = Color.White
    val ALERT_DIALOG_BACKGROUND = Color.White
    // selected background (tonalidad clara)
    val SELECTED_BACKGROUND = Color(0xFFCCE1F7)

    /**
     * Text, placeholder and container colors are the same in both states; only the indicator line
     * darkens on focus. Must be called from a composable.
     */
    @Composable
    fun inputTextColors(): TextFieldColors = TextFieldDefaults.colors(
        focusedTextColor = TEXT_COLOR_DARK,  // Color del texto cuando está enfocado
        unfocusedTextColor = TEXT_COLOR_DARK,  // Color del texto cuando no está enfocado

        focusedPlaceholderColor = Placeholder, // Color del placeholder cuando está enfocado
        unfocusedPlaceholderColor = Placeholder,  // Color del placeholder cuando no está enfocado


        // 📌 Colores de fondo del contenedor
        focusedContainerColor = TEXT_COLOR_LIGHT,
        unfocusedContainerColor = TEXT_COLOR_LIGHT,

        // 🔹 Colores de la línea del campo de texto
        focusedIndicatorColor = TEXT_COLOR_DARK,
        unfocusedIndicatorColor = Placeholder,
    )
}
