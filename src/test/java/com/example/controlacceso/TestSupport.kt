package com.example.controlacceso

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.controlacceso.local.db.AccessDatabase
import com.example.controlacceso.presenter.usecase.GetEnablementsCase
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.util.CAPreferences
import java.io.Closeable
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext

/**
 * The ticket server stand-in (stubs/ticket_server.py) on a free port of this machine.
 */
class StubServer : Closeable {
    val port = ServerSocket(0).use { it.localPort }
    val address = "127.0.0.1:$port"
    private val process = ProcessBuilder("python3", "stubs/ticket_server.py", "$port")
        .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start()

    init {
        var tries = 0
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(++tries < 100) { "The stand-in did not start" }
            Thread.sleep(100)
        }
    }

    override fun close() = process.destroy()
}

inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

/**
 * Points the app at the server and runs a download of its enablements and accesses.
 */
fun syncFrom(server: StubServer): List<HabilitacionControlResponse> {
    koin<CAPreferences>().setTickantelIp(server.address)
    return download()
}

fun download() = runBlocking { koin<GetEnablementsCase>().invoke().first() }

/**
 * The operation and error type of the last log.
 */
fun lastLog(): Pair<String, String?> = koin<AccessDatabase>().readableDatabase
    .rawQuery("SELECT operacion, tipoDeError FROM logs ORDER BY id DESC LIMIT 1", null)
    .use { it.moveToFirst(); it.getString(0) to it.getString(1) }

fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/**
 * Types the code in the manual entry dialog and sends it.
 */
fun ComposeTestRule.enterCode(code: String) {
    onNodeWithText("Ingresar código manualmente").performClick()
    onNode(hasSetTextAction()).performTextInput(code)
    onNodeWithText("Enviar").performClick()
    waitForIdle()
}
