/*
 * Keeps a foreground data-sync service that, while on duty, runs a loop on the main dispatcher
 * calling FrontDeskStore.poll and posting a notification for each signal handed to its callback.
 * START and STOP arrive as intent actions through onStartCommand. The companion's onDuty flow and
 * start time are process-wide, so any reader of the companion sees the same duty flag and duty
 * time. onDestroy repeats the stop steps, so the flag drops even when the service ends without a
 * STOP.
 */
package ru.norbetia.app

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.ServiceCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.norbetia.shared.FrontDeskStore
import ru.norbetia.shared.ui.FrontCopy

/** The front desk's post: while on duty, polls the feed every [POLL_MS] and notifies each new signal. */
class DutyService : Service() {
    companion object {
        const val POLL_MS = 30_000L
        val onDuty = MutableStateFlow(false)
        private var since = 0L

        /**
         * Zero while off duty; otherwise milliseconds since START, measured with elapsedRealtime
         * so wall-clock changes do not affect it.
         */
        fun dutyElapsedMs(): Long = if (onDuty.value) SystemClock.elapsedRealtime() - since else 0L
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var poller: Job? = null
    private var nextId = 100

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val fc = FrontCopy()
        when (intent?.action) {
            "ru.norbetia.app.DUTY_START" -> {
                // startForeground comes before the duty check, so every START refreshes the
                // foreground notification while only the first one launches a poller.
                ServiceCompat.startForeground(this, 2, buildNotification(this, "касса", android.R.drawable.stat_notify_chat, fc.chipOnline, fc.idleText),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                if (!onDuty.value) {
                    since = SystemClock.elapsedRealtime()
                    onDuty.value = true
                    // The loop polls and then waits POLL_MS; a slow poll stretches the interval,
                    // because the delay counts from the poll's end.
                    poller = scope.launch {
                        while (isActive) {
                            FrontDeskStore.poll { sig ->
                                val title = when (sig.kind) { "buying" -> fc.sigBuying; "rebook" -> fc.sigRebook; else -> fc.qrTitle }
                                // nextId++ gives each signal its own notification id, so a new
                                // signal does not replace an earlier one still shown.
                                notify(this@DutyService, nextId++,
                                    buildNotification(this@DutyService, "сигналы", android.R.drawable.stat_notify_chat, title, "${sig.barber}: ${sig.text}"))
                            }
                            delay(POLL_MS)
                        }
                    }
                }
            }
            "ru.norbetia.app.DUTY_STOP" -> {
                poller?.cancel()
                onDuty.value = false
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it, so duty
        // resumes only on a new START.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        poller?.cancel()
        onDuty.value = false
        super.onDestroy()
    }
}
