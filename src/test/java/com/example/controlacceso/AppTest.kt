/*
 * Launches MainActivity under Robolectric and checks the first screen. It must show the enablement
 * selection with the app bar, and the window padding must follow the screen size set by each
 * test's qualifiers.
 */
package com.example.controlacceso

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
class AppTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() {
        // Clears the global Koin context so that each test starts from a fresh one.
        stopKoin()
    }

    @Test
    fun startsOnTheSelectionWithItsBar() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Seleccione las habilitaciones").assertExists()
        compose.onNodeWithText("Control de Acceso").assertExists()
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp")
    fun smallScreenGetsTheCompactDesign() {
        // A 320 by 480 dp screen must get the compact 15dp padding.
        assertEquals(15.dp, titleLeft())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun largerScreenGetsTheFullDesign() {
        // A 411 by 891 dp screen must get the full 30dp padding.
        assertEquals(30.dp, titleLeft())
    }

    // The screen's window padding: 15dp in the compact design, 30dp in the full one
    private fun titleLeft() = ActivityScenario.launch(MainActivity::class.java).let {
        // Reads the selection title's left edge in root coordinates, whether or not it is clipped.
        compose.onNodeWithText("Seleccione las habilitaciones").getUnclippedBoundsInRoot().left
    }
}
