package ru.norbetia.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.norbetia.shared.Prefs

@RunWith(RobolectricTestRunner::class)
class ConnectTest : AppTest() {
    @Test
    fun startsOnConnectAndAnEmptyCodeSendsNothing() {
        // With no saved code the app opens on the invite-code screen.
        launch(token = null)
        text("КОД ПРИГЛАШЕНИЯ").assertExists()
        // The field is still empty here, so this tap must not send a request.
        click("ПОДКЛЮЧИТЬСЯ")
        // Nothing went out: the button never turned to «ПОДКЛЮЧАЮСЬ...» and no error card showed.
        text("ПОДКЛЮЧИТЬСЯ").assertExists()
        text("Нет связи", substring = true).assertDoesNotExist()
        text("Код не подошёл", substring = true).assertDoesNotExist()
    }

    @Test
    fun aCodeConnectsAndSavesWhoItIs() {
        launch(token = null)
        // The code field is the only editable node on this screen, so onNode finds exactly one
        // match.
        compose.onNode(hasSetTextAction()).performTextInput("MASTER-1")
        click("ПОДКЛЮЧИТЬСЯ")
        await("Привет, Артём!")
        assertEquals("MASTER-1", Prefs.token)
        assertEquals("Borodach · Тверская", Prefs.shop)
        assertEquals("master", Prefs.role)
    }

    @Test
    fun welcomeShowsThreeSlidesThenTheMainScreen() {
        launch(token = null)
        compose.onNode(hasSetTextAction()).performTextInput("MASTER-2")
        click("ПОДКЛЮЧИТЬСЯ")
        await("Привет, Борис!")
        text("Жми одну кнопку").assertExists()
        click("ДАЛЬШЕ")
        text("Вечером — разбор").assertExists()
        click("ДАЛЬШЕ")
        text("Растут чек и стрик").assertExists()
        click("ПОГНАЛИ")
        text("НАЧАТЬ\nСМЕНУ").assertExists()
    }

    @Test
    fun aWrongCodeAndNoNetworkEachShowTheirCard() {
        launch(token = null)
        compose.onNode(hasSetTextAction()).performTextInput("NOPE")
        click("ПОДКЛЮЧИТЬСЯ")
        await("Код не подошёл", substring = true)
        // A refused code leaves the saved token empty.
        assertEquals("", Prefs.token)
        server.stop()
        click("ПОДКЛЮЧИТЬСЯ")
        await("Нет связи", substring = true)
        // The no-network card replaces the wrong-code card instead of showing beside it.
        text("Код не подошёл", substring = true).assertDoesNotExist()
    }

    @Test
    fun fiveTapsOnTheLogoShowTheServerField() {
        launch(token = null)
        // Four taps keep the field hidden. The fifth shows it, filled with the current server URL.
        repeat(4) { click("Barber") }
        text("СЕРВЕР").assertDoesNotExist()
        click("Barber")
        text("СЕРВЕР").assertExists()
        text(server.url).assertExists()
    }
}
