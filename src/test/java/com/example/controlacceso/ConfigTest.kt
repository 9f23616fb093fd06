/*
 * Checks the device settings from two sides. An address typed in the settings dialog must be
 * stored and used by the next enablement download. Values written through CAPreferences must be
 * read back unchanged by a new instance over the same preferences file, together with the same
 * device id.
 */
package com.example.controlacceso

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.controlacceso.util.CAPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin

@RunWith(AndroidJUnit4::class)
class ConfigTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun savedAddressIsUsedByTheNextFetch() = StubServer().use { server ->
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithContentDescription("Configuración").performClick()
        // onNode fails when more than one node accepts text, so the dialog must hold a single text
        // field.
        compose.onNode(hasSetTextAction()).performTextInput(server.address)
        compose.onNodeWithText("Aceptar").performClick()
        // The spectacle name served by StubServer appears once a download from the typed address
        // has succeeded.
        compose.waitForText("Concierto de Verano")
        assertEquals(server.address, koin<CAPreferences>().current.value.ipPort)
    }

    @Test
    fun valuesAndDeviceIdSurviveANewInstance() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val first = CAPreferences(context).apply {
            setTickantelIp("127.0.0.1:8080")
            setUpdated(42L)
            setEnablements(listOf(3L, 4L))
            setAllowsEntry(true)
        }
        val second = CAPreferences(context)
        // Compares whole snapshots, so each stored field must read back equal.
        assertEquals(first.current.value, second.current.value)
        assertEquals(listOf(3L, 4L), second.enablements())
        // The first instance stored the id it made, so the second reads that id back instead of
        // making a new one.
        assertEquals(first.deviceId, second.deviceId)
    }
}
