package ru.norbetia.shared

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.norbetia.app.StandIn
import ru.norbetia.shared.ui.QuizVm
import ru.norbetia.shared.ui.sendQuizAnswer
import kotlinx.serialization.json.JsonObject

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    /**
     * Read by the handler at response time, so each call sets it just before the request.
     */
    private var status = 200
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The body is read fully before replying, and -1 sends the status with no response body.
        createContext("/") { ex -> ex.requestBody.readAllBytes(); ex.sendResponseHeaders(status, -1); ex.close() }
        start()
    }
    private val url = "http://127.0.0.1:${http.address.port}"

    @After
    fun stop() = http.stop(0)

    /**
     * runCatching keeps a thrown ApiException as a value, so statuses can be compared without try
     * blocks.
     */
    private fun upload(code: Int): Result<Boolean> {
        status = code
        return runCatching { runBlocking { Api.uploadChunk(url, "T", "c.m4a", byteArrayOf(1)) } }
    }

    @Test
    fun uploadStatusesSplitIntoTakenRefusedRetryAndAuth() {
        // The flag starts raised so the 200 call can be seen clearing it.
        Prefs.uploadAuthError = true
        assertTrue(upload(200).getOrThrow())
        assertFalse("a 2xx clears the auth flag", Prefs.uploadAuthError)
        assertFalse(upload(400).getOrThrow())
        for (code in listOf(408, 429, 500, 503)) {
            assertEquals(code, (upload(code).exceptionOrNull() as ApiException).status)
            assertFalse(Prefs.uploadAuthError)
        }
        for (code in listOf(401, 403)) {
            Prefs.uploadAuthError = false
            assertEquals(code, (upload(code).exceptionOrNull() as ApiException).status)
            assertTrue(Prefs.uploadAuthError)
        }
    }

    @Test
    fun refreshRoleReportsOnlyARoleChangeAndKeepsTheCacheOnErrors() {
        val server = StandIn.start()
        try {
            Prefs.role = "master"; Prefs.barber = "старое"
            // A refused code returns false and keeps the cached name. A known master code
            // refreshes the name without a role change, so it also returns false. The switch to
            // owner returns true.
            assertFalse(runBlocking { Api.refreshRole(server.url, "NOPE") })
            assertEquals("старое", Prefs.barber)
            assertFalse(runBlocking { Api.refreshRole(server.url, "MASTER-1") })
            assertEquals("Артём", Prefs.barber)
            assertTrue(runBlocking { Api.refreshRole(server.url, "OWNER-1") })
            assertEquals("owner", Prefs.role)
        } finally { server.stop() }
        // After the server is stopped, the call returns false and the cached owner role stays.
        assertFalse(runBlocking { Api.refreshRole(server.url, "MASTER-1") })
        assertEquals("owner", Prefs.role)
    }

    @Test
    fun aFailedQuizAnswerResetsTheChoice() {
        // The view model starts mid-send with choice 2. A 500 from the local server must leave no
        // result, choice -1 and sending false.
        val vm = QuizVm().apply { chosen = 2; sending = true }
        status = 500
        Prefs.serverUrl = url
        runBlocking { sendQuizAnswer(vm, JsonObject(emptyMap()), 2) }
        assertNull(vm.result)
        assertEquals(-1, vm.chosen)
        assertFalse(vm.sending)
    }
}
