/*
 * Runs a barber shift through recording, a client-requested pause, a break and the end, checking
 * the timer and the count of uploaded chunks. A second test denies the microphone and checks the
 * settings shortcut. Time moves only through tick, and runServices follows each state change
 * before the service-dependent texts are checked.
 */
package ru.norbetia.app

import android.Manifest
import android.content.pm.PackageManager
import java.time.Duration
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToLog
import androidx.compose.ui.test.printToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class ShiftTest : AppTest() {
    /**
     * Moves the Robolectric system clock by the given seconds and the compose clock by just over
     * one second, so the screen can recompose with the new elapsed time.
     */
    private fun tick(seconds: Long) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds))
        compose.mainClock.advanceTimeBy(1_100)
    }

    @Test
    fun aShiftRecordsPausesTakesABreakAndEndsInTheWrap() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        launch()
        click("НАЧАТЬ\nСМЕНУ")
        runServices()
        text("ИДЁТ ЗАПИСЬ").assertExists()
        tick(65)
        text("0:01:05").assertExists()

        click("Клиент против записи")
        text("Запись на паузе. Клиент — закон.").assertExists()
        runServices()
        text("ПАУЗА ПО ПРОСЬБЕ КЛИЕНТА").assertExists()
        click("Возобновить запись")
        text("Пишем дальше").assertExists()
        runServices()

        click("ПЕРЕРЫВ")
        text("Перерыв. Таймер на паузе.").assertExists()
        runServices()
        // Ten minutes on break leave the timer at 0:01:05, because the break pauses it.
        tick(600)
        text("0:01:05").assertExists()
        click("ПРОДОЛЖИТЬ")
        text("Пишем! Встреть клиента — поздоровайся.").assertExists()
        runServices()
        // The final 10 s bring the total to 65 + 10 = 75 s, read as 0:01:15 after the shift ends.
        tick(10)

        click("ЗАКОНЧИТЬ\nСМЕНУ")
        runServices()
        assertFalse(RecorderService.running.value)
        // three chunks: before the client pause, before the break, after it
        text("выгружено: 3").assertExists()
        text("0:01:15").assertExists()
    }

    @Test
    fun aDeniedMicShowsTheSettingsButton() {
        launch()
        click("НАЧАТЬ\nСМЕНУ")
        // The permission request is answered by hand, with every requested permission denied,
        // through the deprecated activity callback.
        scenario!!.onActivity { a ->
            val req = shadowOf(a).lastRequestedPermission
            @Suppress("DEPRECATION")
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        }
        compose.waitForIdle()
        text("Нет доступа к микрофону").assertExists()
        click("ОТКРЫТЬ НАСТРОЙКИ")
        scenario!!.onActivity { a ->
            assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
        }
        // After the denial the recorder must not be running.
        assertFalse(RecorderService.running.value)
    }
}
