/*
 * Walks the app through its first use in one run and records each step for a person to look at.
 * show waits for the UI to settle, prints the plain text, editable text and content descriptions
 * of every node depth first, then draws the activity's window into a PNG. Native graphics mode and
 * a fixed small xhdpi screen make each picture a real drawing of a set size.
 */
package com.example.controlacceso

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android would, under Robolectric, against the ticket server stand-in: sets the
 * server's address, selects the first enablement and lets a ticket in, printing the texts of each
 * screen and saving a picture of it under target/. Not part of the tests: run it with
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h570dp-xhdpi")
class StartApp {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() = StubServer().use { server ->
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        show(scenario, "1-selection")
        compose.onNodeWithContentDescription("Configuración").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(server.address)
        show(scenario, "2-settings")
        compose.onNodeWithText("Aceptar").performClick()
        // The selection list fills in only after a download from the address that was just saved.
        compose.waitForText("Concierto de Verano")
        show(scenario, "3-selection")
        compose.onNodeWithText("Concierto de Verano").performClick()
        compose.onNodeWithText("Aceptar").performClick()
        // Ingreso is a text of the home screen, so its presence shows that the selection was
        // accepted.
        compose.waitForText("Ingreso")
        show(scenario, "4-home")
        compose.enterCode("A001")
        show(scenario, "5-home-entry")
    }

    private fun show(scenario: ActivityScenario<MainActivity>, name: String) {
        // Waits for the UI to settle so the printed texts and the picture show the same state.
        compose.waitForIdle()
        println("== $name")
        // The unmerged tree keeps each child's text separate instead of folding it into its
        // parent.
        printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        scenario.onActivity {
            val view = it.window.decorView
            // The bitmap takes the window's size in pixels. At xhdpi, 320dp becomes 640 pixels
            // across.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory. PNG is lossless, so the quality of
            // 100 has no effect.
            File("target/screen-$name.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        // Editable text is printed in brackets and content descriptions in parentheses to tell
        // them apart from plain text.
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[$it]") }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("($it)") }
        node.children.forEach { printTexts(it) }
    }
}
