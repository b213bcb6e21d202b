/*
 * Checks the launch after a finished shift that is waiting to be wrapped. The elapsed time and
 * chunk count are shown, and a unique review-reminder work is queued. Its initial delay must match
 * Dates.reviewPushDelayMinutes within a minute. Marking that delay met through the WorkManager
 * test driver runs the work, which posts the review notification.
 */
package ru.norbetia.app

import android.Manifest
import android.app.NotificationManager
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.norbetia.shared.Dates
import ru.norbetia.shared.Prefs

@RunWith(RobolectricTestRunner::class)
class ReminderTest : AppTest() {
    @Test
    fun anEndedShiftSchedulesTheReviewNotification() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // 3 725 000 ms is 3 725 s, which reads as 1:02:05 (3600 + 120 + 5).
        Prefs.completedShiftElapsedMs = 3_725_000
        Prefs.completedShiftChunks = 4
        Prefs.pendingShiftWrap = true
        launch()
        text("1:02:05").assertExists()
        text("выгружено: 4").assertExists()

        val info = WorkManager.getInstance(app).getWorkInfosForUniqueWork("review-reminder").get().single()
        val expected = TimeUnit.MINUTES.toMillis(Dates.reviewPushDelayMinutes().toLong())
        // The delay is compared with a one-minute tolerance rather than exactly.
        assertEquals(expected.toDouble(), info.initialDelayMillis.toDouble(), 60_000.0)
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(info.id)
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Разбор готов", n.extras.getString("android.title"))

        // Tapping the skip hint closes the wrap and leads to the evening review placeholder.
        click("коснись, чтобы пропустить")
        text("коснись, чтобы пропустить").assertDoesNotExist()
        await("Разбор появляется вечером")
    }
}
