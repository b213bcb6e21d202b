package ru.norbetia.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnConnectAndAnEmptyCodeSendsNothing() {
        compose.onNodeWithText("КОД ПРИГЛАШЕНИЯ").assertExists()
        compose.onNodeWithText("ПОДКЛЮЧИТЬСЯ").performClick()
        compose.waitForIdle()
        // Nothing went out: the button never turned to «ПОДКЛЮЧАЮСЬ...» and no error card showed.
        compose.onNodeWithText("ПОДКЛЮЧИТЬСЯ").assertExists()
        compose.onNodeWithText("Нет связи", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Код не подошёл", substring = true).assertDoesNotExist()
    }
}
