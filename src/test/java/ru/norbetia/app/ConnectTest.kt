package ru.norbetia.app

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
        launch(token = null)
        text("КОД ПРИГЛАШЕНИЯ").assertExists()
        click("ПОДКЛЮЧИТЬСЯ")
        // Nothing went out: the button never turned to «ПОДКЛЮЧАЮСЬ...» and no error card showed.
        text("ПОДКЛЮЧИТЬСЯ").assertExists()
        text("Нет связи", substring = true).assertDoesNotExist()
        text("Код не подошёл", substring = true).assertDoesNotExist()
    }

    @Test
    fun aCodeConnectsAndSavesWhoItIs() {
        launch(token = null)
        compose.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextInput("MASTER-1")
        click("ПОДКЛЮЧИТЬСЯ")
        await("Привет, Артём!")
        assertEquals("MASTER-1", Prefs.token)
        assertEquals("Borodach · Тверская", Prefs.shop)
        assertEquals("master", Prefs.role)
    }
}
