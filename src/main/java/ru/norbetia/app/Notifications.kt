/*
 * Builds and posts the app's notifications: buildNotification creates the channel on every call,
 * and notify posts with any thrown error swallowed.
 */
package ru.norbetia.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

// Каналы и сборка уведомлений приложения; тап открывает MainActivity.
internal fun buildNotification(context: Context, channel: String, icon: Int, title: String, text: String): Notification {
    val nm = context.getSystemService(NotificationManager::class.java)
    // Creating a channel whose id already exists updates only its name, so this can run on each
    // build; the id also serves as the visible name.
    nm?.createNotificationChannel(NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT))
    val open = PendingIntent.getActivity(
        context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    return Notification.Builder(context, channel)
        .setSmallIcon(icon).setContentTitle(title).setContentText(text)
        .setContentIntent(open).setAutoCancel(true).build()
}

/** Posts a notification; without the permission it is silently not shown. */
internal fun notify(context: Context, id: Int, n: Notification) {
    runCatching { context.getSystemService(NotificationManager::class.java)?.notify(id, n) }
}
