/*
 * Schedules a one-shot reminder with WorkManager: scheduleReviewReminder enqueues
 * ReviewReminderWorker under a unique name after a delay from Dates.reviewPushDelayMinutes, and
 * the worker posts one notification when it runs.
 */
package ru.norbetia.app

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import ru.norbetia.shared.Dates
import ru.norbetia.shared.c

/** Schedules the evening-review notification near 21:00 (a newer schedule replaces the older one). */
fun scheduleReviewReminder(context: Context) {
    val req = OneTimeWorkRequestBuilder<ReviewReminderWorker>()
        .setInitialDelay(Dates.reviewPushDelayMinutes().toLong(), TimeUnit.MINUTES)
        .build()
    WorkManager.getInstance(context).enqueueUniqueWork("review-reminder", ExistingWorkPolicy.REPLACE, req)
}

class ReviewReminderWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val (title, text) = c.wrapSteps.last()
        notify(applicationContext, 3, buildNotification(applicationContext, "разбор", android.R.drawable.ic_popup_reminder, title, text))
        // Success is returned even if notify could not show anything, since notify swallows
        // errors; the work is never retried.
        return Result.success()
    }
}
