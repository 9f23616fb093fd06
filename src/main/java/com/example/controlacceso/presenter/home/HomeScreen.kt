/*
 * Builds the home screen for ticket scanning, reading the sync time, entry count, scan status and
 * show name from a ScanViewModel. Codes arrive either from the camera launcher in ScanButton or
 * from ManualEntryDialog. Both paths go through validateCode, which passes non-empty codes to
 * checkCode along with the reading mode currently chosen in ModeSelectionTab. The resulting status
 * decides the colour and icon in ReadStatus, which middle panel is shown (ErrorInfo, AccessInfo or
 * EmptyInfo), and whether UserInfo shows anything. The screen is split into three vertical
 * sections: the tabs and counters, the access details with the manual-entry link, and the user,
 * scan and sync area.
 */
package com.example.controlacceso.presenter.home

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults.SecondaryIndicator
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.controlacceso.R
import com.example.controlacceso.local.db.Access
import com.example.controlacceso.presenter.shared.SizeableText
import com.example.controlacceso.presenter.shared.vertical
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens
import com.example.controlacceso.remote.response.ReadingMode
import com.example.controlacceso.util.NORMAL_FORMAT
import com.example.controlacceso.util.toDateFormat
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import org.koin.androidx.compose.koinViewModel

/**
 * 270 degrees turns the row and seat labels so they read from bottom to top next to their values.
 */
private const val TEXT_ROTATION: Float = 270F
private const val FULL_WEIGHT_RATIO: Float = 1f
/**
 * Weights are relative, and these three add up to 1.03, so the sections take about 29%, 39% and
 * 32% of the height (0.3/1.03, 0.4/1.03 and 0.33/1.03).
 */
private const val SECTION_SIZE_TOP: Float = 0.3f
private const val SECTION_SIZE_MIDDLE: Float = 0.4f
private const val SECTION_SIZE_BOTTOM: Float = 0.33f

/**
 * Main screen composable.
 * It shows the interface that contains the scan button for QR reading and the details of the
 * reading process that include last sync date and time, number of registries and the options
 * to open the manual ticket entry dialog.
 */
@Composable
fun HomeScreen(
    viewModel: ScanViewModel = koinViewModel(),
    onMessage: (Int) -> Unit,
    readModeChanged: (ReadingMode) -> Unit
) {
    // The mode is held with remember, so it goes back to INGRESO when the screen leaves
    // composition or the activity is recreated. The parent hears about a mode only through
    // onSelected, so this starting value is never reported to it.
    var readingMode by remember { mutableStateOf(ReadingMode.INGRESO) }
    // These initial values apply until the flows emit. A sync time of 0 makes SyncInfo show the
    // app name, and an empty show name is shown as "-".
    val syncTime by viewModel.syncTime.collectAsStateWithLifecycle(0L)
    val entriesQty by viewModel.entriesQty.collectAsStateWithLifecycle(0)
    // Called with no initial value, so the flow must supply its own current value. Every panel
    // that branches on the scan result reads this one status.
    val status by viewModel.stateFlow().collectAsStateWithLifecycle()
    val spectacleName by viewModel.spectacleName.collectAsStateWithLifecycle("")
    var isManualEntry by remember { mutableStateOf(false) }
    // The dialog is composed only while the flag is true. Both callbacks clear the flag first, so
    // the dialog closes before the code is validated or the error message is forwarded. Cancel and
    // dismiss send an empty code, which validateCode ignores.
    if (isManualEntry) ManualEntryDialog(onEntry = { code ->
        isManualEntry = false
        validateCode(viewModel, readingMode, code)
    },
        onError = {
            isManualEntry = false
            onMessage(it)
        })
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier
                .weight(SECTION_SIZE_TOP),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The tab to the right of INGRESO can only be chosen when the configuration allows
            // entry. On selection the parent is notified before the local mode changes.
            ModeSelectionTab(readingMode = readingMode,
                allowsEntry = LocalConfigComposition.current.allowEntry,
                onSelected = {
                    readModeChanged(it)
                    readingMode = it
                })
            // The row takes the rest of the top section under the tabs. Status and counter both
            // have weight 5f, so they split the width in half.
            Row(
                modifier = Modifier
                    .weight(FULL_WEIGHT_RATIO)
                    .padding(LocalLayoutComposition.current.statusRowPadding),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ReadStatus(
                    modifier = Modifier
                        .weight(5f)
                        .fillMaxHeight(), status = status
                )
                Spacer(modifier = Modifier.padding(LocalLayoutComposition.current.statusRowDividerPadding))
                EntriesCounter(
                    modifier = Modifier
                        .weight(5f)
                        .fillMaxHeight(), entries = entriesQty
                )
            }
        }
        Column(
            modifier = Modifier
                .weight(SECTION_SIZE_MIDDLE)
                .padding(LocalLayoutComposition.current.windowPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Crossfade animates from the previous panel to the new one whenever the status value
            // changes.
            Crossfade(targetState = status) {
                // Errors show their title and subtitle, and successes show the returned access.
                // Any other status, such as none yet, shows the placeholder panel.
                when (it) {
                    is ScanResult.Error -> {
                        ErrorInfo(
                            modifier = Modifier.fillMaxWidth(),
                            spectacleName = spectacleName,
                            message = it.title,
                            description = it.subtitle
                        )
                    }

                    is ScanResult.Success -> {
                        AccessInfo(
                            modifier = Modifier.fillMaxWidth(),
                            spectacleName = spectacleName,
                            access = it.access
                        )
                    }

                    else -> {
                        EmptyInfo(spectacleName = spectacleName)
                    }
                }
            }
            ManualEntryButton({ isManualEntry = true })
        }
        // Bottom arrangement pushes user info, the scan button and the sync label against the
        // lower edge, so the empty space is left above them.
        Column(
            modifier = Modifier
                .weight(SECTION_SIZE_BOTTOM)
                .padding(LocalLayoutComposition.current.windowPadding),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            UserInfo(state = status)
            // The lambda reads the mode state when a scan result arrives, so a code is checked
            // with the mode selected at that moment.
            ScanButton(onResult = { validateCode(viewModel, readingMode, it) })
            SyncInfo(time = syncTime)
        }
    }
}

/**
 * Show the allowed reading modes.
 */
@Composable
fun ModeSelectionTab(
    readingMode: ReadingMode,
    allowsEntry: Boolean,
    modifier: Modifier = Modifier,
    onSelected: (ReadingMode) -> Unit
) {
    // INGRESO maps to tab 0 and any other mode to tab 1, matching the order of the two Tab calls
    // below.
    TabRow(
        selectedTabIndex = if (readingMode == ReadingMode.INGRESO) 0 else 1,
        modifier = modifier,
        containerColor = Colors.TAB_BACKGROUND_COLOR,
        indicator = {
            if (readingMode == ReadingMode.INGRESO && it.size > 0) {
                SecondaryIndicator(
                    modifier = Modifier.tabIndicatorOffset(it[0]),
                    color = Colors.Accent
                )
            }
            else if (it.size > 1) {
                SecondaryIndicator(
                    modifier = Modifier.tabIndicatorOffset(it[1]),
                    color = Colors.Accent
                )
            }
        },
        divider = {
            HorizontalDivider(thickness = Dimens.ZERO_SIZE_DP, color = Color.Unspecified)
        }) {
        Tab(selected = readingMode == ReadingMode.INGRESO,
            onClick = {
                onSelected(ReadingMode.INGRESO)
            },
            text = {
                SizeableText(
                    text = stringResource(id = R.string.tab_entry),
                    // Use of copy is to keep the default settings
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontSize = Dimens.TITLE_LABEL_SIZE
                    )
                )
            })
        // With allowsEntry false the tab is disabled and shows the read-only label, so the mode
        // can only change from here when entry is allowed.
        Tab(selected = readingMode == ReadingMode.SALIDA_TEMPORAL,
            enabled = allowsEntry,
            onClick = {
                onSelected(ReadingMode.SALIDA_TEMPORAL)
            },
            text = {
                SizeableText(
                    text = stringResource(
                        id = if (allowsEntry) R.string.tab_temp_exit else R.string.tab_temp_exit_read_only
                    ), style = MaterialTheme.typography.titleLarge.copy(
                        fontSize = Dimens.TITLE_LABEL_SIZE
                    )
                )
            })
    }
}

/**
 * A section that shows the current status of the last reading.
 * It's positioned on the top section.
 */
@Composable
fun ReadStatus(status: ScanResult, modifier: Modifier = Modifier) {
    // Changes between the error, success and neutral colours are animated rather than applied
    // instantly.
    val statusColor by animateColorAsState(
        targetValue =
            when (status) {
                is ScanResult.Error -> Colors.READ_STATUS_ERROR
                is ScanResult.Success -> Colors.READ_STATUS_SUCCESS
                else -> Colors.READ_STATUS_NONE
            }
    )
    Box(
        modifier = modifier
            .background(statusColor)
            .padding(LocalLayoutComposition.current.statusIconPadding),
        contentAlignment = Alignment.TopStart
    ) {
        // The icon is hidden while no reading exists. Every non-success status, not only errors,
        // uses the error drawable.
        AnimatedVisibility(visible = status !is ScanResult.None) {
            Icon(
                painter = painterResource(
                    id = when (status) {
                        is ScanResult.Success -> R.drawable.read_ok
                        else -> R.drawable.read_error
                    }
                ), contentDescription = null, modifier = Modifier.fillMaxSize(),
                tint = Colors.ICON_TINT
            )
        }
    }
}

/**
 * Shows the amount of entries.
 * It's positioned at the top section.
 */
@Composable
fun EntriesCounter(entries: Int, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .background(Colors.TEXT_COLOR_DARK)
            .padding(Dimens.PADDING_SMALL),
        contentAlignment = Alignment.Center
    ) {
        // The count is rendered with its plain decimal toString, with no grouping or cap.
        SizeableText(
            text = entries.toString(), style = MaterialTheme.typography.titleLarge.copy(
                fontSize = Dimens.ENTRIES_COUNTER_QUANTITY_SIZE
            ),
            color = Colors.TEXT_COLOR_LIGHT,
        )
    }
}

/**
 * When no reading is done, this is the default state of the middle section of the window.
 */
@Composable
fun EmptyInfo(spectacleName: String) {
    // A null access makes AccessInfo fill the sector, row and seat with "-".
    AccessInfo(spectacleName = spectacleName, access = null)
}

/**
 * The middle section of the window that contains the title, the spectacle name together with two columns
 * that show the seat number and row.
 */
@Composable
fun AccessInfo(spectacleName: String, access: Access?, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier, verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An empty show name is replaced by "-" so the title box never renders blank.
        SpectacleInfo(
            modifier = Modifier.padding(LocalLayoutComposition.current.verticalSpacing),
            name = spectacleName.ifEmpty { "-" })
        // When access is null, the sector title and both counters fall back to "-".
        AccessInfoTitle(
            title = access?.nombreSector ?: "-"
        )
        Row(
            modifier = Modifier
                .background(Colors.ACCESS_INFO_BACKGROUND)
                .padding(
                    horizontal = Dimens.PADDING_MEDIUM,
                    vertical = Dimens.PADDING_SMALL
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            AccessCounterColumn(
                title = stringResource(id = R.string.StrFila),
                count = access?.fila ?: "-"
            )
            AccessCounterColumn(
                title = stringResource(id = R.string.StrAsiento),
                count = access?.asiento ?: "-"
            )
        }
    }
}

/**
 * Shows the show name in a full-width box with the shared title style. Callers pass an already
 * non-empty name.
 */
@Composable
fun SpectacleInfo(name: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .background(Colors.ACCESS_INFO_BACKGROUND)
            .padding(LocalLayoutComposition.current.titlePadding),
        contentAlignment = Alignment.TopStart
    ) {
        SizeableText(
            text = name, modifier = Modifier.fillMaxWidth(), color = Colors.TEXT_COLOR_DARK,
            style = LocalLayoutComposition.current.titleStyle()
        )
    }
}

@Composable
fun AccessInfoTitle(title: String) {
    // The background is applied before the padding, so the accent colour also fills the padded
    // area around the sector name.
    SizeableText(
        text = title, modifier = Modifier
            .background(Colors.Accent)
            .fillMaxWidth()
            .padding(LocalLayoutComposition.current.titlePadding),
        color = Colors.TEXT_COLOR_LIGHT,
        style = LocalLayoutComposition.current.titleStyle()

    )
}


/**
 * Shows a rotated label next to its value.
 */
@Composable
fun RowScope.AccessCounterColumn(title: String, count: String) {
    // Each column gets weight 1 inside the parent row, so row and seat share the width equally.
    Row(
        modifier = Modifier
            .weight(FULL_WEIGHT_RATIO),
        verticalAlignment = Alignment.CenterVertically

    ) {
        // rotate only changes how the label is drawn, not its measured size, so the layout space
        // comes from the modifiers placed before it.
        SizeableText(
            text = title.uppercase(),
            modifier = Modifier
                .vertical()
                .rotate(TEXT_ROTATION)
                .padding(bottom = Dimens.PADDING_MEDIUM),
            color = Colors.TEXT_COLOR_DARK,
            style = LocalLayoutComposition.current.accessLabelStyle()

        )
        SizeableText(
            text = count,
            color = Colors.TEXT_COLOR_DARK,
            style = LocalLayoutComposition.current.accessCounterStyle()
        )
    }
}

/**
 * Contains the error information about the last reading.
 * It's shown on the middle section.
 */
@Composable
fun ErrorInfo(
    spectacleName: String,
    message: String,
    description: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SpectacleInfo(
            modifier = Modifier.padding(LocalLayoutComposition.current.verticalSpacing),
            name = spectacleName.ifEmpty { "-" }
        )
        // Title and description are centred on the error background, below the same show-name box
        // as the success panel.
        Column(
            modifier = Modifier
                .background(Colors.Error),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            SizeableText(
                text = message, modifier = Modifier
                    .padding(LocalLayoutComposition.current.errorTitlePadding),
                color = Colors.TEXT_COLOR_LIGHT,
                style = LocalLayoutComposition.current.errorTitleStyle()
            )
            // The description is limited to two centred lines, so a long server message cannot
            // push the manual-entry link out of the middle section.
            SizeableText(
                text = description, modifier = Modifier
                    .padding(LocalLayoutComposition.current.errorDescriptionPadding),
                maxLines = 2,
                color = Colors.TEXT_COLOR_LIGHT,
                textAlign = TextAlign.Center,
                style = LocalLayoutComposition.current.errorDescriptionStyle()
            )
        }
    }
}

@Composable
fun ColumnScope.ManualEntryButton(onClick: () -> Unit) {
    // clickable comes before the padding, so the tap target covers the full width plus the
    // vertical padding, not just the text.
    SizeableText(
        text = stringResource(R.string.manual_code_input), modifier = Modifier
            .clickable(onClick = onClick)
            .fillMaxWidth()
            .padding(vertical = Dimens.PADDING_SMALL)
            .align(Alignment.Start),
        color = Colors.Accent, style = LocalLayoutComposition.current.linkButtonStyle(),
        textDecoration = TextDecoration.Underline
    )
}

@Composable
fun ManualEntryDialog(
    onError: (Int) -> Unit,
    onEntry: (String) -> Unit
) {
    // The typed ticket lives only in the dialog. Because HomeScreen stops composing the dialog
    // once it closes, each reopening starts empty.
    var ticket by remember { mutableStateOf("") }
    // Dismissing outside the dialog and pressing cancel both report an empty code. HomeScreen
    // treats this as closing without validating.
    AlertDialog(
        onDismissRequest = { onEntry("") },
        confirmButton = {
            TextButton(onClick = {
                if (ticket.isNotEmpty()) {
                    onEntry(ticket)
                } else {
                    onError(R.string.invalid_access)
                }
            }) {
                Text(text = stringResource(id = R.string.send))
            }
        },
        dismissButton = {
            TextButton(onClick = { onEntry("") }) {
                Text(text = stringResource(id = R.string.cancel_btn))
            }
        },
        title = {
            Text(text = stringResource(id = R.string.manual_code_input))
        },
        text = {
            TextField(
                value = ticket,
                onValueChange = { ticket = it },
                colors = Colors.inputTextColors()
            )
        },
        containerColor = Colors.ALERT_DIALOG_BACKGROUND
    )
}

/**
 * Contains the user information.
 * It's shown on the bottom section.
 */
@Composable
fun UserInfo(state: ScanResult) {
    // The panel appears only for a successful read with a non-empty beneficiary name. The !! below
    // relies on this check; errors and empty reads render nothing.
    if (state is ScanResult.Success && !state.access.nombreBeneficiario.isNullOrEmpty()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(LocalLayoutComposition.current.verticalSpacing)
                .background(Colors.ACCESS_INFO_BACKGROUND),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Center
        ) {
            SizeableText(
                text =
                state.access.nombreBeneficiario!!,
                style = LocalLayoutComposition.current.usernameStyle(),
                modifier = Modifier
                    .padding(
                        start = Dimens.PADDING_MEDIUM,
                        end = Dimens.PADDING_MEDIUM,
                        top = Dimens.PADDING_SMALL,
                        bottom = Dimens.PADDING_SMALLER
                    )
            )
            // The document line is added only when present. Otherwise the name keeps its smaller
            // bottom padding and the panel ends there.
            if (!state.access.documentoBeneficiario.isNullOrEmpty()) {
                SizeableText(
                    style = LocalLayoutComposition.current.userdocStyle(),
                    text = state.access.documentoBeneficiario!!,
                    modifier = Modifier.padding(
                        start = Dimens.PADDING_MEDIUM,
                        end = Dimens.PADDING_MEDIUM,
                        top = Dimens.PADDING_SMALLER,
                        bottom = Dimens.PADDING_SMALL
                    )
                )
            }
        }
    }
}

@Composable
fun ScanButton(onResult: (String) -> Unit, modifier: Modifier = Modifier) {
    val label = stringResource(R.string.how_to_scan)
    // The launcher is created on every composition, even when the camera is turned off.
    val scanLauncher = rememberScanLauncher(onResult = onResult)
    val appConfig = LocalConfigComposition.current
    // With the camera disabled nothing is rendered, so manual entry is the only way to submit a
    // code.
    if (appConfig.useCamera) {
        Button(
            modifier = modifier.fillMaxWidth(),
            onClick = { scanLauncher.launch(buildScanOptions(prompt = label)) },
            shape = RectangleShape
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_barcode_qr),
                contentDescription = stringResource(R.string.how_to_scan)
            )
        }
    }
}

@Composable
fun SyncInfo(time: Long) {
    // A positive time is formatted with NORMAL_FORMAT and split on spaces. The first and last
    // pieces fill the two placeholders of last_sync_time. For example, a formatted value with one
    // space yields two pieces, one per placeholder. Any middle pieces are dropped, and a value
    // with no space puts the same text in both placeholders. A time of zero or less shows the app
    // name instead.
    val date = if (time > 0L) toDateFormat(
        time,
        pattern = NORMAL_FORMAT
    ).split(" ").let {
        stringResource(
            R.string.last_sync_time,
            it.first(),
            it.last()
        )
    } else stringResource(R.string.app_name)
    SizeableText(
        text = date,
        textAlign = TextAlign.Center,
        style = LocalLayoutComposition.current.syncLabelStyle(),
        modifier = Modifier.fillMaxWidth()
    )
}


/**
 * A null result from the scanner, as when the scan is cancelled, becomes an empty string, which
 * validateCode then ignores.
 */
@Composable
private fun rememberScanLauncher(onResult: (String) -> Unit): ManagedActivityResultLauncher<ScanOptions, ScanIntentResult> =
    rememberLauncherForActivityResult(contract = ScanContract()) { result ->
        onResult(result.contents ?: "")
    }

/**
 * Locks the scanner orientation, enables the beep, accepts every barcode format the library knows,
 * and shows the given text as the on-screen prompt.
 */
fun buildScanOptions(prompt: String) = ScanOptions().apply {
    setOrientationLocked(true)
    setBeepEnabled(true)
    setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES)
    setPrompt(prompt)
}

/**
 * Empty codes from cancelled scans or closed dialogs stop here. Only non-empty codes reach
 * checkCode, together with the mode passed in.
 */
private fun validateCode(model: ScanViewModel, readingMode: ReadingMode, code: String) {
    if (code.isNotEmpty()) {
        model.checkCode(code, readingMode)
    }
}
