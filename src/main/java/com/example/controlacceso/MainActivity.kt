/*
 * Hosts the app's Compose UI in one activity. The activity chooses the start route from the stored
 * selection of enablements. MainScreen then builds a top bar and a navigation graph with the
 * enablements, home, config and logout destinations. MainScreen also provides the layout design
 * for the screen height and the live configuration as composition locals, so any screen below can
 * read them without parameters. The home screen reports messages as string resource ids, which the
 * activity shows as toasts. Finishing the selection and logging out both clear the back stack, so
 * Back never returns to a screen of the previous session.
 */
package com.example.controlacceso

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.controlacceso.presenter.config.CONFIG_ROUTE
import com.example.controlacceso.presenter.config.ConfigScreen
import com.example.controlacceso.presenter.config.ConfigViewModel
import com.example.controlacceso.presenter.enablements.ENABLEMENTS_ROUTE
import com.example.controlacceso.presenter.enablements.EnablementsScreen
import com.example.controlacceso.presenter.enablements.EnablementsViewModel
import com.example.controlacceso.presenter.home.HOME_ROUTE
import com.example.controlacceso.presenter.home.LOGOUT_ROUTE
import com.example.controlacceso.presenter.home.LocalConfigComposition
import com.example.controlacceso.presenter.home.LocalLayoutComposition
import com.example.controlacceso.presenter.home.ScanViewModel
import com.example.controlacceso.presenter.home.homeScreen
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.layoutDesignFor
import com.example.controlacceso.remote.response.OperacionControlAcceso
import com.example.controlacceso.util.CAPreferences
import org.koin.android.ext.android.inject
import org.koin.androidx.compose.koinViewModel

class MainActivity : ComponentActivity() {

    /**
     * This is resolved lazily on first use in onCreate, which runs after the Application has
     * started Koin.
     */
    private val preferences: CAPreferences by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Home when a selection is stored, else the selection of enablements
        val startRoute = if (preferences.enablements().isEmpty()) ENABLEMENTS_ROUTE else HOME_ROUTE
        setContent {
            // onMessage receives a string resource id, and the Int overload of Toast.makeText
            // resolves it as a resource.
            MainScreen(startRoute = startRoute, onMessage = {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            })
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(startRoute: String, onMessage: (Int) -> Unit) {
    val navController = rememberNavController()
    // Held by the activity, so every visit to a route shares them
    val scanViewModel: ScanViewModel = koinViewModel()
    val enablementsViewModel: EnablementsViewModel = koinViewModel()
    val configViewModel: ConfigViewModel = koinViewModel()
    // It is collected only while the lifecycle is at least started, so a stored change recomposes
    // the tree and reaches LocalConfigComposition below.
    val configuration by configViewModel.configuration.collectAsStateWithLifecycle()
    // LocalLayoutComposition is a static local, so a new screen height, for example after
    // rotation, recomposes everything under the provider and not only the readers.
    CompositionLocalProvider(
        LocalLayoutComposition provides layoutDesignFor(LocalConfiguration.current.screenHeightDp),
        LocalConfigComposition provides configuration
    ) {
        MaterialTheme(colorScheme = lightColorScheme(primary = Colors.Accent)) {
            Scaffold(topBar = {
                TopAppBar(title = { Text(text = stringResource(R.string.app_name)) }, actions = {
                    IconButton(onClick = { navController.navigate(CONFIG_ROUTE) }) {
                        Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.settings))
                    }
                    IconButton(onClick = { navController.navigate(LOGOUT_ROUTE) }) {
                        Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = stringResource(R.string.logout))
                    }
                })
            }) { padding ->
                NavHost(navController, startDestination = startRoute, modifier = Modifier.padding(padding)) {
                    composable(ENABLEMENTS_ROUTE) {
                        // restart removes the enablements screen from the back stack, so Back from
                        // home leaves the app instead of reopening the selection.
                        EnablementsScreen(enablementsViewModel, onFinish = { navController.restart(HOME_ROUTE) })
                    }
                    // homeScreen registers the home destination in this graph, and the empty
                    // lambda discards readModeChanged events.
                    homeScreen(scanViewModel, onMessage = onMessage, readModeChanged = {})
                    composable(CONFIG_ROUTE) {
                        // CONFIG_ROUTE is reached only from the top bar's navigate, so popping
                        // returns to whichever screen opened the settings.
                        ConfigScreen(configViewModel, onDone = { navController.popBackStack() })
                    }
                    composable(LOGOUT_ROUTE) {
                        // Keyed on Unit, the logout steps run once when the destination enters
                        // composition, not on every recomposition.
                        LaunchedEffect(Unit) {
                            scanViewModel.log(OperacionControlAcceso.LOGOUT)
                            // join suspends until closeSession's job completes, so the navigation
                            // below happens only after that job finishes.
                            enablementsViewModel.closeSession().join()
                            // Restarting also drops the logout destination, so Back cannot
                            // re-enter it and run these steps a second time.
                            navController.restart(ENABLEMENTS_ROUTE)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Opens the route as the only one on the back stack.
 */
private fun NavHostController.restart(route: String) = navigate(route) {
    // Popping up to the graph's own id, inclusive, removes every entry before the route is pushed.
    popUpTo(graph.id) { inclusive = true }
}
