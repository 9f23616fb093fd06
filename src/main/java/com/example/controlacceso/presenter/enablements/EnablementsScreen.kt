/*
 * Shows the enablements as a list of checkable rows and stores the chosen ones. The list comes
 * from the view model's enablements flow, and the selected ids are held only in this composition.
 * Accept passes the enablements whose ids are selected, in list order, to saveEnablementSelection
 * together with onFinish.
 */
package com.example.controlacceso.presenter.enablements

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.controlacceso.R
import com.example.controlacceso.presenter.home.HomeScreenLambdas
import com.example.controlacceso.presenter.home.LocalLayoutComposition
import com.example.controlacceso.presenter.shared.SizeableText
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens

const val ENABLEMENTS_ROUTE = "enablements"

/**
 * Lists the enablements by spectacle name; the user selects those this device controls and
 * confirms, and onFinish runs once the selection is stored.
 */
@Composable
fun EnablementsScreen(viewModel: EnablementsViewModel, onFinish: () -> Unit) {
    // The initial empty Result gives an empty list until the flow first emits.
    val state by viewModel.enablements.collectAsStateWithLifecycle(State.Result(emptyList()))
    // Ids are kept rather than items, so the selection survives a new list as long as the same ids
    // are present. It is lost when the screen leaves composition.
    var selected by remember { mutableStateOf(setOf<Long>()) }
    Column(modifier = Modifier.fillMaxSize().padding(LocalLayoutComposition.current.windowPadding)) {
        SizeableText(
            text = stringResource(R.string.enablements_title),
            modifier = Modifier.padding(LocalLayoutComposition.current.verticalSpacing),
            color = Colors.TEXT_COLOR_DARK,
            style = LocalLayoutComposition.current.titleStyle()
        )
        LazyColumn(modifier = Modifier.weight(Dimens.FULL_WEIGHT_RATIO)) {
            items(state.list) { item ->
                val isSelected = item.id in selected
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(if (isSelected) Colors.SELECTED_BACKGROUND else Colors.TAB_BACKGROUND_COLOR)
                        .clickable { selected = if (isSelected) selected - item.id else selected + item.id }
                        .padding(Dimens.PADDING_SMALL),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = item.espectaculo.nombre,
                        modifier = Modifier.weight(Dimens.SPECTACLES_LEFT_COLUMN_WEIGHT),
                        color = Colors.TEXT_COLOR_DARK,
                        fontSize = Dimens.SPECTACLES_FUNCTION_FONT_SIZE
                    )
                    Checkbox(
                        checked = isSelected,
                        onCheckedChange = null,
                        modifier = Modifier.weight(Dimens.SPECTACLES_RIGHT_COLUMN_WEIGHT)
                    )
                }
                HorizontalDivider(color = Colors.Divider)
            }
        }
        TextButton(
            onClick = { viewModel.saveEnablementSelection(state.list.filter { it.id in selected }, onFinish) },
            modifier = Modifier.fillMaxWidth(),
            content = HomeScreenLambdas.acceptButtonLabel
        )
    }
}
