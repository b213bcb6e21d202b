package ru.norbetia.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.norbetia.shared.Prefs

@RunWith(RobolectricTestRunner::class)
class QuizTest : AppTest() {
    @Test
    fun theQuizOfTheDayIsAnsweredFromTheShiftTeaser() {
        launch()
        await("ВОПРОС ДНЯ · 10 СЕКУНД")
        click("Допродажа")
        await("Клиент говорит «просто подравнять». Что скажешь?")
        click("Хорошо, как обычно")
        await("КАК НАДО · ПОЧЕМУ")
        text("ТВОЙ").assertExists()
        text("ВЕРНО").assertExists()
        text("Картинка результата продаёт лучше списка услуг.").assertExists()
        text("Ошибся здесь — не ошибёшься на госте. День в серии засчитан.").assertExists()
        // back on Goal the glance now shows the answered card
        click("Вопрос дня")
        click("Цель")
        await("Допродажа — сегодня пройден")
        text("РАЗОБРАЛИ").assertExists()
    }

    @Test
    fun offlineShowsRetryThatLoadsTheQuestion() {
        launch()
        click("Цель")
        await("Допродажа")
        // The card title is awaited first, so stopping the server affects only the question load.
        server.stop()
        click("Допродажа")
        await("Нет связи")
        server = StandIn.start()
        Prefs.serverUrl = server.url
        click("ПОПРОБОВАТЬ ЕЩЁ")
        await("Клиент говорит «просто подравнять». Что скажешь?")
    }
}
