/*
 * Holds reusable composable lambdas for the home screen's tab labels, dialog button labels,
 * manual-entry message and an empty placeholder. As object properties, each lambda is created
 * once, so callers pass the same instance on every recomposition.
 */
package com.example.controlacceso.presenter.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.example.controlacceso.R
import com.example.controlacceso.presenter.shared.SizeableText
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens

object HomeScreenLambdas {
    /**
     * Placeholder for a composable slot that must be filled but should draw nothing.
     */
    val emptyContent: @Composable () -> Unit = {}

    /**
     * The font style is read from LocalLayoutComposition's current value at composition time.
     */
    val rightTabLabel: @Composable () -> Unit = {
        SizeableText(
            text = stringResource(R.string.textRight),
            style = LocalLayoutComposition.current.tabSelectorFontStyle(),
            modifier = Modifier.padding(Dimens.PADDING_SMALL),
            color = Colors.TEXT_COLOR_DARK
        )
    }

    /**
     * The RowScope receiver lets these fill Row-based content slots such as button content; accept
     * and cancel use the same accent colour.
     */
    val acceptButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.accept),
            color = Colors.Accent
        )
    }

    val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.cancel),
            color = Colors.Accent
        )
    }

    val manualEntryMessage: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.ticket_manual_message),
            color = Colors.TEXT_COLOR_DARK,
            fontSize = Dimens.DIALOG_TITLE_SIZE
        )
    }

    /**
     * Padding and label style both come from the current layout composition, so the button follows
     * whatever layout is provided above it.
     */
    val scanButtonLabel: @Composable RowScope.() -> Unit = {
        SizeableText(
            text = stringResource(id = R.string.scan),
            style = LocalLayoutComposition.current.buttonLabelStyle(),
            modifier = Modifier.padding(LocalLayoutComposition.current.verticalSpacing),
        )
    }

}
