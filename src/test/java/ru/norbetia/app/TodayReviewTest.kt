package ru.norbetia.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.norbetia.shared.Prefs

@RunWith(RobolectricTestRunner::class)
class TodayReviewTest : AppTest() {
    @Test
    fun theNextClientLineOpensTodaysClients() {
        launch()
        await("Павел · Борода", substring = true)
        click("Павел · Борода", substring = true)
        await("Сергей")
        text("Игорь").assertExists()
        text("3-й визит").assertExists()
        text("Стрижка + борода").assertExists()
    }

    @Test
    fun todayPassesDemoModeAndRetriesAFailedLoad() {
        // Demo mode is set and the server stopped before launch, so the first load fails. After
        // the retry against the new server, only the demo client appears.
        Prefs.demoMode = true
        server.stop()
        launch()
        click("Сегодня")
        await("ПОПРОБОВАТЬ ЕЩЁ")
        server = StandIn.start()
        Prefs.serverUrl = server.url
        click("ПОПРОБОВАТЬ ЕЩЁ")
        await("Демо-клиент")
        text("Сергей").assertDoesNotExist()
    }

    @Test
    fun theReviewIsEmptyTodayAndShowsYesterdaysMoment() {
        launch()
        click("Разбор")
        await("Разбор появляется вечером")
        text("Вопрос дня ещё ждёт").assertExists()
        click("Вчера")
        await("ТВОЯ ПРОДАЖА ДНЯ")
        text("«Бороду тоже освежим? Пять минут — и форма на месяц.»").assertExists()
        text("СОВЕТ НА ЗАВТРА").assertExists()
        click("оспорить")
        text("Принял. Пересмотрим этот момент.").assertExists()
        click("Вопрос дня ещё ждёт")
        await("Клиент говорит «просто подравнять». Что скажешь?")
    }
}
