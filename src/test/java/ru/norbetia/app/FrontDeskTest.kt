package ru.norbetia.app

import android.Manifest
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FrontDeskTest : AppTest() {
    /** Another desk handles [id] first. */
    private fun actElsewhere(id: Long) {
        val c = URL("${server.url}/v1/frontdesk/act").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("X-Auth-Token", "DESK-1")
        c.outputStream.use { it.write("""{"signal_id": $id, "action": "booked"}""".toByteArray()) }
        assertEquals(200, c.responseCode)
    }

    @Test
    fun theDeskStandsOnThePostActsOnSignalsAndClosesAConsent() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        launch(token = null)
        compose.onNode(hasSetTextAction()).performTextInput("DESK-1")
        click("ПОДКЛЮЧИТЬСЯ")
        await("Ты — последняя линия")
        click("ПОГНАЛИ")
        await("НЕ НА СМЕНЕ")
        text("Артём").assertExists()
        text("На посту пишется стойка — гость может попросить паузу").assertExists()

        // The label holds a newline and must match exactly. The service flags are read only after
        // runServices.
        click("ВСТАТЬ\nНА ПОСТ")
        await("Пост с записью: пишем стойку.")
        runServices()
        assertTrue(DutyService.onDuty.value)
        assertTrue(RecorderService.running.value)
        await("на посту", substring = true)
        text("Пишется стойка").assertExists()

        click("Касса")
        text("КАССА НА СВЯЗИ").assertExists()
        // Index 0 takes the first of the matching take buttons. After the take, the message of
        // that signal must be gone from the list.
        compose.onAllNodesWithText("ВЗЯЛ")[0].performClick()
        await("Закрыл! Товар ушёл с кассы.")
        text("Артём: Клиент спрашивал про глину — покажи на витрине.").assertDoesNotExist()

        // Signal 2 is marked booked on the server first, so the app's own attempt on it must end
        // in the already-handled message instead of success.
        actElsewhere(2)
        click("ЗАПИСАЛ")
        await("Карточку уже обработали на другой кассе")

        // Exactly two consent buttons are expected. Index 1 opens the card for the client without
        // a smartphone, which must disappear once consent is recorded.
        compose.onAllNodesWithText("СОГЛАСИЕ КЛИЕНТА").fetchSemanticsNodes().size.let { assertEquals(2, it) }
        compose.onAllNodesWithText("СОГЛАСИЕ КЛИЕНТА")[1].performClick()
        await("Клиент без смартфона")
        click("СОГЛАСИЕ ВЗЯТО")
        await("Согласие взято ✓")
        text("Клиент без смартфона").assertDoesNotExist()

        click("Пост")
        click("Снять\u0441я с поста")
        runServices()
        // Both services must be stopped after leaving the post, checked after runServices.
        assertTrue(!DutyService.onDuty.value && !RecorderService.running.value)
    }

    @Test
    fun onThePostEachNewSignalIsNotified() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        launch(token = "DESK-1", role = "frontdesk")
        click("ВСТАТЬ\nНА ПОСТ")
        await("Пост с записью: пишем стойку.")
        runServices()
        val looper = shadowOf(Looper.getMainLooper())
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Only notifications whose title extra equals the signal title count, so any other
        // notification is ignored.
        fun signalNotes() = nm.allNotifications.filter { it.extras.getString("android.title") == "ТОВАР К КАССЕ" }
        // the signal comes in later; the screen's own half minute passes first, then the service's
        Thread.sleep(4_100)
        compose.mainClock.advanceTimeBy(30_000)
        Thread.sleep(500)
        compose.waitForIdle()
        // The main looper is idled for 30 virtual seconds for the service's period. It is then
        // polled every 20 ms for up to 10 real seconds until the notification shows.
        looper.idleFor(Duration.ofSeconds(30))
        val until = System.currentTimeMillis() + 10_000
        while (signalNotes().isEmpty() && System.currentTimeMillis() < until) { looper.idle(); Thread.sleep(20) }
        // single(): the signals already there at launch formed the silent baseline
        assertEquals("Артём: Спросил про масло для бороды.", signalNotes().single().extras.getString("android.text"))
    }
}
