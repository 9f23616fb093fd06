/*
 * Tests the reading of access codes at the gate, both through the screens and directly through
 * ScanViewModel. Each test first syncs from a StubServer that is closed right away, then selects
 * enablement 1 with entry allowed. check idles the main looper and returns the view model's state.
 * assertError also compares the error type of the last log, which ties each message to the reason
 * that was logged.
 */
package com.example.controlacceso

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.controlacceso.presenter.home.ScanResult
import com.example.controlacceso.presenter.home.ScanViewModel
import com.example.controlacceso.presenter.usecase.GetLocalAccessCase
import com.example.controlacceso.remote.response.ReadingMode
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.toNormalFormat
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class GateTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var preferences: CAPreferences

    @Before
    fun setUp() {
        // The server is closed as soon as the download returns, so everything after this works
        // without it.
        StubServer().use { syncFrom(it) }
        preferences = koin()
        // With only enablement 1 selected, B001 is refused until a test adds enablement 2.
        preferences.setEnablements(listOf(1L))
        preferences.setAllowsEntry(true)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun typedCodeIsBurntIn() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.enterCode("A001")
        // After the entry, home shows the ticket's sector, row, seat, holder name and document.
        listOf("Platea", "5", "12", "Ana Pérez", "1.234.567-8").forEach { compose.onNodeWithText(it).assertExists() }
        // A002 was already in on another device
        compose.onNodeWithText("2").assertExists()
    }

    @Test
    fun temporaryExitOfAnAccessIn() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.enterCode("A001")
        // Switches the mode to temporary exit, so the same code is now read as an exit.
        compose.onNodeWithText("Salida temporal").performClick()
        compose.enterCode("A001")
        compose.onNodeWithText("Ana Pérez").assertExists()
        compose.onNodeWithText("1").assertExists()
        // A001 has just entered, so the exit is allowed and its status becomes out.
        assertTrue(koin<GetLocalAccessCase>()("A001")!!.statusOut())
    }

    @Test
    fun emptyCodeShowsTheMessage() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Ingresar código manualmente").performClick()
        // Sending with nothing typed must show a toast.
        compose.onNodeWithText("Enviar").performClick()
        compose.waitForIdle()
        assertEquals("Código de acceso inválido", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cameraResultIsChecked() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // A cancelled scan with an empty result comes first and a successful one with A001 comes
        // second. Only the end state is asserted.
        listOf(Activity.RESULT_CANCELED to "", Activity.RESULT_OK to "A001").forEach { (result, code) ->
            compose.onNodeWithContentDescription("Escanear código").performClick()
            scenario.onActivity {
                // The scan button must start the ZXing capture activity for a result. The shadow
                // then returns the given result code, with the code in the scan extra.
                val started = shadowOf(it).nextStartedActivityForResult
                assertEquals(CaptureActivity::class.java.name, started.intent.component!!.className)
                shadowOf(it).receiveResult(started.intent, result, Intent().putExtra(Intents.Scan.RESULT, code))
            }
            compose.waitForIdle()
        }
        assertTrue(koin<GetLocalAccessCase>()("A001")!!.statusIn())
        compose.onNodeWithText("Ana Pérez").assertExists()
    }

    @Test
    fun entryRules() {
        // A code with accents and a hyphen must still be accepted.
        assertTrue(check("Ñandú-12") is ScanResult.Success)
        // The message shows ZZ-9 as ZZ9, without its hyphen.
        assertError(check("ZZ-9"), "Entrada no encontrada", "No existe la entrada ZZ9", "NO_EXISTE")
        assertError(check("B001"), "Error de ingreso", "La entrada B001 no es de las habilitaciones seleccionadas", "HABILITACION_INCORRECTA")
        // A refused entry leaves B001 with no status.
        assertTrue(koin<GetLocalAccessCase>()("B001")!!.noStatus())

        check("A001")
        val burnt = koin<GetLocalAccessCase>()("A001")!!.burnAccessTime
        // The message holds the burn time that this device stored for A001.
        assertError(check("A001"), "Error de ingreso", "La entrada A001 ya ingresó el $burnt en este dispositivo", "ESTADO_ILEGAL")
        // The expected time is a fixed value formatted the same way the app formats it, so the
        // check holds in any time zone.
        assertError(check("A002"), "Error de ingreso", "La entrada A002 ya ingresó el ${1765003600000L.toNormalFormat()} en otro dispositivo", "ESTADO_ILEGAL")
        // A003 is refused because of its ANULADO status, and the message names that status.
        assertError(check("A003"), "Error de ingreso", "Entrada en estado inválido: ANULADO", "ESTADO_ILEGAL")
    }

    @Test
    fun exitRules() {
        val exit = ReadingMode.SALIDA_TEMPORAL
        assertError(check("B001", exit), "Error de salida temporal", "La entrada B001 no es de las habilitaciones seleccionadas", "HABILITACION_INCORRECTA")
        check("ZZ-9", exit)
        // A missing code on exit is logged as SALIDA_MOMENTANEA with NO_EXISTE. Only the log is
        // asserted.
        assertEquals("SALIDA_MOMENTANEA" to "NO_EXISTE", lastLog())
        preferences.setEnablements(listOf(1L, 2L))
        check("B001")
        // Once B001 has entered under enablement 2, its exit is still refused, unlike A001's exit
        // under enablement 1 below.
        assertError(check("B001", exit), "Error de salida temporal", "Salida temporal no permitida (estado: INGRESADO)", "ESTADO_ILEGAL")
        // An exit before any entry is refused.
        assertError(check("A001", exit), "Error de salida temporal", "Salida temporal no permitida (estado: NO_INGRESADO)", "ESTADO_ILEGAL")
        // A004 already has an exit at a fixed time, and the message shows that time formatted.
        assertError(check("A004", exit), "Error de salida temporal", "La entrada A004 ya salió el ${1765008000000L.toNormalFormat()}", "ESTADO_ILEGAL")

        check("A001")
        assertTrue(check("A001", exit) is ScanResult.Success)
        // After the exit, fechaHora holds the exit time that the next message must show.
        val out = koin<GetLocalAccessCase>()("A001")!!.fechaHora.toNormalFormat()
        assertError(check("A001", exit), "Error de salida temporal", "La entrada A001 ya salió el $out", "ESTADO_ILEGAL")
    }

    /**
     * Fetched from Koin on first use inside a test, after setUp has run.
     */
    private val viewModel by lazy { koin<ScanViewModel>() }

    private fun check(code: String, mode: ReadingMode = ReadingMode.INGRESO): ScanResult {
        viewModel.checkCode(code, mode)
        // Runs the main looper's pending tasks so the result of checkCode is in the state before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel.stateFlow().value
    }

    private fun assertError(result: ScanResult, title: String, subtitle: String, errorType: String) {
        // The title and subtitle must match exactly, as the Error value compares them.
        assertEquals(ScanResult.Error(title, subtitle), result)
        assertEquals(errorType, lastLog().second)
    }
}
