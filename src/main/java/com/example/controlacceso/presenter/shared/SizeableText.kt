package com.example.controlacceso.presenter.shared

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration

private const val MIN_FONT_SIZE = 8f
private const val SHRINK_RATIO = 0.9f

/**
 * A text that shrinks its font size until it fits in its bounds and lines, so long names and
 * messages stay whole on small screens.
 */
@Composable
fun SizeableText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    textDecoration: TextDecoration? = null,
    maxLines: Int = 1
) {
    var sizedStyle by remember(text, style) { mutableStateOf(style) }
    Text(
        text = text,
        modifier = modifier,
        color = color,
        textAlign = textAlign,
        textDecoration = textDecoration,
        maxLines = maxLines,
        softWrap = maxLines > 1,
        style = sizedStyle,
        onTextLayout = {
            if (it.hasVisualOverflow && sizedStyle.fontSize.value > MIN_FONT_SIZE) {
                sizedStyle = sizedStyle.copy(fontSize = sizedStyle.fontSize * SHRINK_RATIO)
            }
        }
    )
}

/**
 * Lays the content out with its width and height swapped, so that a following rotation by 90 or
 * 270 degrees takes the space it shows.
 */
fun Modifier.vertical() = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    layout(placeable.height, placeable.width) {
        placeable.place(
            x = -(placeable.width / 2 - placeable.height / 2),
            y = -(placeable.height / 2 - placeable.width / 2)
        )
    }
}
