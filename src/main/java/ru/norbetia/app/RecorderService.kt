/*
 * Keeps recording state in companion flows that any screen can observe, while the service instance
 * owns at most one MediaRecorder, its output stream and its part file. Intent actions drive it:
 * START resets the counters and opens a chunk, RESUME and BREAK_END reopen one only when neither a
 * pause nor a break remains, and STOP writes a summary to Prefs. A main-looper Handler rotates
 * chunks, and each chunk that finishes cleanly enqueues UploadWorker.
 */
package ru.norbetia.app

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.MediaRecorder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import androidx.core.app.ServiceCompat
import androidx.work.ExistingWorkPolicy
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.flow.MutableStateFlow
import ru.norbetia.shared.Dates
import ru.norbetia.shared.Prefs
import ru.norbetia.shared.c

/**
 * Records the shift in the foreground as AAC chunks of [CHUNK_MS]. A chunk is written as
 * `.m4a.part` and renamed to `.m4a` once finished, so the uploader only sees whole files.
 * A client pause and a break close the current chunk; a break also stops the shift timer.
 */
class RecorderService : Service() {
    companion object {
        const val CHUNK_MS = 5 * 60_000L
        val running = MutableStateFlow(false)
        val paused = MutableStateFlow(false)
        val breakOn = MutableStateFlow(false)
        val chunksDone = MutableStateFlow(0)
        private var activeMs = 0L
        private var stretchStart = 0L  // when the current stretch outside a break began; 0 on a break

        /**
         * Example: 10 min of work, a 5 min break, then 3 min after BREAK_END: activeMs holds
         * 600000 and stretchStart is 3 min back, giving 780000. During the break stretchStart is
         * 0, so the value stays frozen; a client pause does not stop it.
         */
        fun activeElapsedMs(): Long =
            activeMs + if (stretchStart > 0) SystemClock.elapsedRealtime() - stretchStart else 0L

        fun chunksDir(context: Context): File = File(context.filesDir, "chunks")
    }

    private val handler = Handler(Looper.getMainLooper())
    private var recorder: MediaRecorder? = null
    private var out: FileOutputStream? = null
    private var part: File? = null
    /**
     * Posted with a CHUNK_MS delay; it closes the running chunk and opens the next, and startChunk
     * schedules it again.
     */
    private val rotate = Runnable { finishChunk(); startChunk() }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "ru.norbetia.app.START" -> {
                // startForeground precedes the running check, so a repeated START only refreshes
                // the notification and keeps the current counters.
                ServiceCompat.startForeground(this, 1, buildNotification(this, "смена", android.R.drawable.ic_btn_speak_now, c.recLabel, Dates.todayStr()),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
                if (running.value) return START_NOT_STICKY
                chunksDone.value = 0
                activeMs = 0L
                stretchStart = SystemClock.elapsedRealtime()
                paused.value = false
                breakOn.value = false
                running.value = true
                Prefs.markRecorded(Dates.todayIso())
                startChunk()
            }
            "ru.norbetia.app.PAUSE" -> if (running.value && !paused.value) { paused.value = true; finishChunk() }
            "ru.norbetia.app.RESUME" -> if (running.value && paused.value) { paused.value = false; if (!breakOn.value) startChunk() }
            "ru.norbetia.app.BREAK" -> if (running.value && !breakOn.value) {
                breakOn.value = true
                // The running stretch is folded into activeMs before stretchStart is zeroed; in
                // the reverse order that stretch would be lost.
                activeMs = activeElapsedMs()
                stretchStart = 0L
                finishChunk()
            }
            "ru.norbetia.app.BREAK_END" -> if (running.value && breakOn.value) {
                breakOn.value = false
                // Only a new stretch begins here; activeMs already holds all time before the
                // break.
                stretchStart = SystemClock.elapsedRealtime()
                // A client pause that is still on keeps the microphone off after the break ends.
                if (!paused.value) startChunk()
            }
            "ru.norbetia.app.STOP" -> if (running.value) {
                // Closing the chunk first lets it count in chunksDone before the summary reads
                // that value.
                finishChunk()
                // The wrap summary is stored before running drops, so the shift screen finds it.
                Prefs.completedShiftElapsedMs = activeElapsedMs()
                Prefs.completedShiftChunks = chunksDone.value
                Prefs.pendingShiftWrap = true
                activeMs = 0L
                stretchStart = 0L
                paused.value = false
                breakOn.value = false
                running.value = false
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    private fun startChunk() {
        val dir = chunksDir(this).apply { mkdirs() }
        // The millisecond timestamp makes names sort in recording order, which the uploader's sort
        // by name relies on.
        val f = File(dir, "chunk_${System.currentTimeMillis()}.m4a.part")
        // The recorder writes through this stream's descriptor, so the stream stays open in out
        // until finishChunk closes it.
        val o = FileOutputStream(f)
        @Suppress("DEPRECATION") val r = MediaRecorder()
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setAudioSamplingRate(16_000)
            r.setAudioEncodingBitRate(32_000)
            r.setOutputFile(o.fd)
            r.prepare()
            r.start()
        } catch (e: Exception) {
            r.release(); o.close(); f.delete()
            return
        }
        recorder = r; out = o; part = f
        handler.postDelayed(rotate, CHUNK_MS)
    }

    private fun finishChunk() {
        // Removing the pending rotation first stops a closed chunk from being rotated later; with
        // no recorder open this is the only effect.
        handler.removeCallbacks(rotate)
        val r = recorder ?: return
        val f = part!!
        // The fields are cleared before stop, so a second call returns at the guard above.
        recorder = null; part = null
        // stop() throws when nothing was recorded; such a chunk is dropped.
        val ok = runCatching { r.stop() }.isSuccess
        r.release()
        out?.close(); out = null
        // The rename drops the suffix, e.g. chunk_X.m4a.part becomes chunk_X.m4a; File.extension
        // was part before, so the uploader's m4a filter sees the file only now.
        if (ok && f.renameTo(File(f.parentFile, f.name.removeSuffix(".part")))) {
            // APPEND_OR_REPLACE queues this upload behind any queued or running one instead of
            // cancelling it.
            chunksDone.value++
            UploadWorker.enqueuePending(this, ExistingWorkPolicy.APPEND_OR_REPLACE)
        } else {
            f.delete()
        }
    }

    // A destroyed service records nothing more: the open chunk is kept and the flags drop.
    override fun onDestroy() {
        finishChunk()
        running.value = false
        paused.value = false
        breakOn.value = false
        super.onDestroy()
    }
}
