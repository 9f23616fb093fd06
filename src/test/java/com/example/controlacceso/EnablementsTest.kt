/*
 * Covers the enablement flow end to end. Picking a spectacle must open home, store the selection
 * with entry allowed and log a login. Closing the session must clear both and log a logout. A
 * later download must keep accesses already burnt on this device, and when the server cannot be
 * reached the stored enablements must still be listed with the last sync time unchanged.
 */
package com.example.controlacceso

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.controlacceso.presenter.usecase.BurnAccessCase
import com.example.controlacceso.presenter.usecase.GetLocalAccessCase
import com.example.controlacceso.util.CAPreferences
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin

@RunWith(AndroidJUnit4::class)
class EnablementsTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Each test gets its own server process, which tearDown closes before Koin stops.
     */
    private val server = StubServer()

    @After
    fun tearDown() {
        server.close()
        stopKoin()
    }

    @Test
    fun selectionOpensHomeAndLogoutReturnsToIt() {
        val preferences = koin<CAPreferences>()
        // Set before launch so that the selection screen's first download goes to this server.
        preferences.setTickantelIp(server.address)
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Concierto de Verano")
        compose.onNodeWithText("Concierto de Verano").performClick()
        compose.onNodeWithText("Aceptar").performClick()

        compose.waitForText("Ingreso")
        // The selected spectacle is enablement 1 on this server, and selecting it turns entry on.
        assertEquals(listOf(1L), preferences.enablements())
        assertTrue(preferences.current.value.allowEntry)
        compose.onNodeWithText("Salida temporal").assertIsEnabled()
        // A login is logged with no error type.
        assertEquals("LOGIN" to null, lastLog())
        compose.onNodeWithText("Última sincronización", substring = true).assertExists()
        // With exactly one enablement selected, home shows its spectacle
        compose.onNodeWithText("Concierto de Verano").assertExists()

        compose.onNodeWithContentDescription("Cerrar sesión").performClick()
        compose.waitForText("Seleccione las habilitaciones")
        // Logging out empties the selection and turns entry off, as SessionManager does.
        assertEquals(emptyList<Long>(), preferences.enablements())
        assertFalse(preferences.current.value.allowEntry)
        assertEquals("LOGOUT" to null, lastLog())
    }

    @Test
    fun downloadsKeepLocalBurnsAndStoredEnablements() {
        assertEquals(2, syncFrom(server).size)
        val access = koin<GetLocalAccessCase>()("A001")!!
        // Burns A001 in locally before the second download.
        koin<BurnAccessCase>().burnIn(access)

        val preferences = koin<CAPreferences>()
        syncFrom(server)
        // The second download must not overwrite the local entry of A001.
        assertTrue(koin<GetLocalAccessCase>()("A001")!!.statusIn())

        // Server down: the stored enablements still show and the sync time stays
        val closedPort = ServerSocket(0).use { it.localPort }
        preferences.setTickantelIp("127.0.0.1:$closedPort")
        // Read before the failing download so it can be compared afterwards.
        val synced = preferences.current.value.updated
        // The download fails, yet the two spectacles stored by the earlier sync are still
        // returned.
        assertEquals(listOf("Concierto de Verano", "Teatro Solís: Hamlet"), download().map { it.espectaculo.nombre })
        assertEquals(synced, preferences.current.value.updated)
    }
}
