/*
 * Registers the home destination in a navigation graph, passing the shared scan view model and the
 * message and reading-mode callbacks straight through to HomeScreen.
 */
package com.example.controlacceso.presenter.home

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.example.controlacceso.remote.response.ReadingMode

const val HOME_ROUTE = "home"
const val LOGOUT_ROUTE = "logout"

fun NavGraphBuilder.homeScreen(
    viewModel: ScanViewModel,
    onMessage: (Int) -> Unit,
    readModeChanged: (ReadingMode) -> Unit
) {
    // Both transitions are None, so entering or leaving the home route switches instantly with no
    // animation.
    composable(
        route = HOME_ROUTE,
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
    ) {
        HomeScreen(
            viewModel = viewModel,
            onMessage = onMessage,
            readModeChanged = readModeChanged
        )
    }
}
