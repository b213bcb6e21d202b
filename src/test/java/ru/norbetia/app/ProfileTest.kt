/*
 * Checks the profile and awards screens. The first test reads the server streak and switches skin,
 * checking Prefs.skinId and the light status bar. It then shows that logout is blocked while
 * RecorderService.running is true. The second seeds seven recorded days and a media stub, then
 * checks badge counts, plays a lesson fragment and answers the mission's question.
 */
package ru.norbetia.app

import androidx.core.view.WindowCompat
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.minus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import ru.norbetia.shared.Dates
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.ui.BarberSkin
import ru.norbetia.shared.ui.applySkin

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {
    @Test
    fun profileShowsTheServerStreakSkinsAndBlocksLogoutWhileRecording() {
        // The barber skin is applied here and again at the end, so the light skin picked during
        // the test does not stay set.
        applySkin(BarberSkin)
        Prefs.barber = "Артём"; Prefs.shop = "Borodach · Тверская"
        launch()
        click("Профиль")
        text("Borodach · Тверская").assertExists()
        await("по стандарту подряд · планка 70%")
        text("4").assertExists()
        text("0 / 6").assertExists()
        text("скоро").assertExists()

        click("Барбер ☀")
        assertEquals("barberLight", Prefs.skinId)
        scenario!!.onActivity { a ->
            assertTrue(WindowCompat.getInsetsController(a.window, a.window.decorView).isAppearanceLightStatusBars)
        }

        // The running flag is set by hand. While it is true, the logout button carries the
        // finish-shift label and clicking it leaves the token in place.
        RecorderService.running.value = true
        compose.waitForIdle()
        click("СНАЧАЛА ЗАВЕРШИТЕ СМЕНУ")
        assertEquals("MASTER-1", Prefs.token)
        RecorderService.running.value = false
        compose.waitForIdle()
        click("ВЫЙТИ ИЗ АККАУНТА")
        text("КОД ПРИГЛАШЕНИЯ").assertExists()
        assertEquals("", Prefs.token)
        applySkin(BarberSkin)
    }

    @Test
    fun awardsShowBadgesFromRecordedDaysAndTheMissionLesson() {
        // Seven consecutive recorded days, today through six days ago, are what the 2 / 6 badge
        // count and the earned mark rest on.
        Prefs.importRecordedDates((0..6).map { Dates.today().minus(it, DateTimeUnit.DAY).toString() })
        val fragment = java.io.File(app.cacheDir, "lesson_fragment.m4a")
        // Registers the fragment path with the media player shadow, 1000 ms long with no
        // preparation delay, so playing it works under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fragment.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        launch()
        click("Профиль")
        click("Бейджи")
        text("2 / 6").assertExists()
        text("есть!").assertExists()
        await("Предложи уход за бородой 5 клиентам")
        text("2 / 5").assertExists()

        click("послушать момент")
        await("стоп")
        // The file written to the cache must start with the RIFF header.
        assertEquals("RIFF", fragment.readBytes().copyOf(4).decodeToString())

        click("Понимаю. Что для вас важнее всего в стрижке?")
        await("Разбор:")
        text("Возвращает к ценности, а не к цене.").assertExists()
        text("На следующей смене: «Что для вас важнее всего?»").assertExists()
    }
}
