/*
 * Checks the monthly earnings goal and the big savings goal on the Goal tab, plus the month
 * rollover in Prefs. The UI tests type into text fields by index and press buttons. They then
 * check both the rendered money strings and the values stored in Prefs. The big-goal test also
 * answers the image picker by hand and checks that the picked image is copied byte for byte into
 * files/big_goal.jpg.
 */
package ru.norbetia.app

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.norbetia.shared.Dates
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.money

@RunWith(RobolectricTestRunner::class)
class GoalTest : AppTest() {
    /**
     * Types into the editable node at index and waits for idle, so the next assertion sees the
     * recomposed screen.
     */
    private fun type(index: Int, s: String) {
        compose.onAllNodes(hasSetTextAction())[index].performTextInput(s); compose.waitForIdle()
    }

    /**
     * Clicks the first node labelled + and waits for idle before the amounts are checked.
     */
    private fun topUp() { compose.onAllNodesWithText("+")[0].performClick(); compose.waitForIdle() }

    @Test
    fun aMonthlyGoalTracksEarningsPaceAndDone() {
        launch()
        click("Цель")
        type(0, "30000")
        click("ПОСТАВИТЬ ЦЕЛЬ")
        text("из 30 000 ₽").assertExists()
        type(0, "10000")
        click("+")
        text("Записал. Идёшь по графику.").assertExists()
        text("10 000 ₽").assertExists()
        // Working days are half the days left in the month including today, rounded up. For
        // example, 15 days left gives (15 + 1) / 2 = 8, and the 20 000 remaining then reads as 2
        // 500 per day.
        val work = (Dates.daysLeftInMonth() + 1) / 2
        text("осталось 20 000 ₽ · ~$work рабочих дней · ≈${money(20000 / work)}/день").assertExists()
        assertEquals(10000, Prefs.earnedAmount)
        type(0, "20000")
        click("+")
        text("Цель выполнена!").assertExists()
        click("НОВАЯ ЦЕЛЬ")
        text("Сколько хочешь заработать в этом месяце?").assertExists()
    }

    @Test
    fun aNewMonthResetsTheEarnings() {
        // A second ensureGoalMonth in the same month must keep the 12 000 earned. The test then
        // writes an old month straight into the norbetia preferences under goalMonth, and the next
        // call must reset earnings to 0.
        Prefs.goalAmount = 30000
        Prefs.ensureGoalMonth()
        Prefs.earnedAmount = 12000
        Prefs.ensureGoalMonth()
        assertEquals(12000, Prefs.earnedAmount)
        app.getSharedPreferences("norbetia", 0).edit().putString("goalMonth", "2000-01").commit()
        Prefs.ensureGoalMonth()
        assertEquals(0, Prefs.earnedAmount)
    }

    @Test
    fun aBigGoalTakesAPhotoTopUpsAndEndsInANewDream() {
        // A monthly goal is stored before launch, so the Goal tab opens past the goal-setting
        // prompt.
        Prefs.goalAmount = 100000
        launch()
        click("Цель")
        click("Копишь на большое?")
        // Only the amount is typed, into field 1; the name checked next is not typed here.
        type(1, "2800000")
        click("НАЧАТЬ КОПИТЬ")
        text("Toyota Camry").assertExists()
        text("0%").assertExists()

        // A real 4×4 PNG is encoded so the copied file can be compared byte for byte. The content
        // resolver shadow serves it for the gallery uri.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val uri = Uri.parse("content://gallery/dream.png")
        shadowOf(app.contentResolver).registerInputStream(uri, png.inputStream())
        click("Добавь фото своей мечты — «Toyota Camry»")
        // The picker result is delivered by hand: the intent the activity last started for result
        // is answered with RESULT_OK and the registered uri.
        scenario!!.onActivity { a ->
            val sa = shadowOf(a)
            sa.receiveResult(sa.nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(uri))
        }
        compose.waitForIdle()
        assertTrue(png.contentEquals(java.io.File(app.filesDir, "big_goal.jpg").readBytes()))
        text("Добавь фото своей мечты", substring = true).assertDoesNotExist()

        // 1 400 000 of 2 800 000 is 50%, shown with the label from Dates.etaMonthLabel(1). A
        // second equal top-up reaches 100% and the done message.
        type(0, "1400000")
        topUp()
        text("1 400 000 ₽").assertExists()
        text("50%").assertExists()
        text("ориентир — ${Dates.etaMonthLabel(1)}", substring = true).assertExists()
        type(0, "1400000")
        topUp()
        text("100%").assertExists()
        text("Собрано! Забирай мечту.").assertExists()
        click("НОВАЯ МЕЧТА")
        text("НАЧАТЬ КОПИТЬ").assertExists()
        assertEquals(0, Prefs.bigGoalTarget)
    }
}
