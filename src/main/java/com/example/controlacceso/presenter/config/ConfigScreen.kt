/*
 * Lets the user see and change the ticket server's address. The text field starts from the stored
 * value, and edits stay local until Accept passes the text to the view model and leaves the
 * screen. Cancel leaves without saving.
 */
package com.example.controlacceso.presenter.config

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.controlacceso.R
import com.example.controlacceso.presenter.home.HomeScreenLambdas
import com.example.controlacceso.presenter.home.LocalLayoutComposition
import com.example.controlacceso.presenter.style.Colors

const val CONFIG_ROUTE = "config"

/**
 * Shows the ticket server's stored address and saves a new one; onDone goes back.
 */
@Composable
fun ConfigScreen(viewModel: ConfigViewModel, onDone: () -> Unit) {
    val configuration by viewModel.configuration.collectAsStateWithLifecycle()
    // remember has no key, so the stored address is taken only on first composition, and a later
    // change to the configuration does not overwrite what the user is typing.
    var address by remember { mutableStateOf(configuration.ipPort) }
    Column(modifier = Modifier.fillMaxSize().padding(LocalLayoutComposition.current.windowPadding)) {
        Text(
            text = stringResource(R.string.current_server, configuration.ipPort),
            modifier = Modifier.padding(LocalLayoutComposition.current.verticalSpacing),
            color = Colors.TEXT_COLOR_DARK
        )
        TextField(
            value = address,
            onValueChange = { address = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = stringResource(R.string.server_address)) },
            singleLine = true,
            colors = Colors.inputTextColors()
        )
        Row {
            // The address is saved exactly as typed, and TicketApi builds its URLs from it on the
            // next request.
            TextButton(onClick = {
                viewModel.updateIpPort(address)
                onDone()
            }, content = HomeScreenLambdas.acceptButtonLabel)
            // Cancel discards the edited text, which lives only in this composition's state.
            TextButton(onClick = onDone, content = HomeScreenLambdas.cancelButtonLabel)
        }
    }
}
