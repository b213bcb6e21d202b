package ru.norbetia.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.minus
import ru.norbetia.shared.Dates
import ru.norbetia.shared.Prefs

@RunWith(RobolectricTestRunner::class)
class OwnerTest : AppTest() {
    @Test
    fun anOwnerCodeLandsOnTheDashboardWhereLocationAndDayChangeTheFigures() {
        launch(token = null)
        compose.onNode(hasSetTextAction()).performTextInput("OWNER-1")
        click("ПОДКЛЮЧИТЬСЯ")
        await("Тайный покупатель\nна каждом кресле")
        click("ПОГНАЛИ")
        await("12 консультаций разобрано AI по чек-листу бренда")
        text("81%").assertExists()
        text("Вера").assertExists()

        // Picking this location stores the id tver and narrows the count from 12 to 8
        // consultations.
        click("Тверская")
        await("8 консультаций разобрано AI по чек-листу бренда")
        assertEquals("tver", Prefs.ownerLoc)
        text("Вера").assertDoesNotExist()
        text("3 конс. · 33% перезапись · 2 флага").assertExists()

        click("Смены")
        // The day label is built with Dates.dayStrIso from the ISO date two days back, so the
        // click target follows the current date.
        val twoDaysAgo = Dates.dayStrIso(Dates.today().minus(2, DateTimeUnit.DAY).toString())
        click(twoDaysAgo)
        await("6 консультаций разобрано AI по чек-листу бренда")
        text("Борис").assertDoesNotExist()

        click("Сеть")
        text("ТОЧЕК В СЕТИ: 2").assertExists()
        text("Полная аналитика — веб-админка").assertExists()
        click("ВЫЙТИ ИЗ АККАУНТА")
        text("КОД ПРИГЛАШЕНИЯ").assertExists()
    }

    @Test
    fun anEmptyDayShowsTheEmptyTexts() {
        // A location id with no records is stored before launch, so the dashboard, the day view
        // and the shifts tab show their empty texts.
        Prefs.ownerLoc = "closed"
        launch("OWNER-1", role = "owner")
        await("Записей за этот день нет. Смена начнётся — цифры появятся сами.")
        text("Записей за этот день нет. Выбери другой день на вкладке «Смены».").assertExists()
        click("Смены")
        text("Пока ни одной записанной смены", substring = true).assertExists()
    }

    @Test
    fun aNewRoleFromWhoamiReroutesTheApp() {
        // The app starts with a stored master role. The role the server reports for OWNER-1 must
        // switch Prefs.role to owner and open the owner dashboard instead of the shift start.
        launch("OWNER-1", role = "master")
        await("ОЦЕНКА СЕРВИСА · ДЕНЬ")
        assertEquals("owner", Prefs.role)
        text("НАЧАТЬ\nСМЕНУ").assertDoesNotExist()
    }
}
