/*
 * Implements the shared platform interface for Android by routing each request to the activity,
 * the recorder and duty services, the app's private files and cache folders, or a MediaPlayer.
 * Shift and duty controls only send action intents to the services and read status back through
 * the service classes, so their state lives in the services rather than here. Permission and
 * gallery requests store the caller's callback on the activity before launching, so the activity's
 * result handler can answer it.
 */
package ru.norbetia.app

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.core.view.WindowCompat
import androidx.work.ExistingWorkPolicy
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.norbetia.shared.DutyController
import ru.norbetia.shared.FileStore
import ru.norbetia.shared.FragmentPlayer
import ru.norbetia.shared.PlatformDeps
import ru.norbetia.shared.ShiftController

/** Android-специфичные зависимости для общих экранов shared. */
class AndroidDeps(private val activity: MainActivity) : PlatformDeps {

    /**
     * Each getter reads through RecorderService on every access, so nothing is cached in this
     * object.
     */
    override val shift: ShiftController = object : ShiftController {
        override val running get() = RecorderService.running
        override val paused get() = RecorderService.paused
        override val breakOn get() = RecorderService.breakOn
        override val chunksDone get() = RecorderService.chunksDone
        override fun activeElapsedMs() = RecorderService.activeElapsedMs()
        // Counts the .m4a chunks in the service's folder; listFiles returns null when the folder
        // is missing or unreadable, which gives 0.
        override fun pendingChunks() = RecorderService.chunksDir(activity).listFiles { f -> f.extension == "m4a" }?.size ?: 0
        override fun start() {
            val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Without a battery-optimization exemption, the system request screen opens first;
            // runCatching keeps a failed launch from stopping the shift start below.
            if (!pm.isIgnoringBatteryOptimizations(activity.packageName)) {
                runCatching {
                    activity.startActivity(
                        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                            .setData(Uri.parse("package:" + activity.packageName))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
            // Starts regardless of the user's answer, since the settings screen opens without
            // waiting for a result.
            activity.startForegroundService(action("ru.norbetia.app.START"))
        }
        // Commands other than start use plain startService, and differ from each other only by the
        // action string.
        override fun stop() { activity.startService(action("ru.norbetia.app.STOP")) }
        override fun pause() { activity.startService(action("ru.norbetia.app.PAUSE")) }
        override fun resume() { activity.startService(action("ru.norbetia.app.RESUME")) }
        override fun beginBreak() { activity.startService(action("ru.norbetia.app.BREAK")) }
        override fun endBreak() { activity.startService(action("ru.norbetia.app.BREAK_END")) }
        private fun action(a: String) = Intent(activity, RecorderService::class.java).setAction(a)
    }

    override val duty: DutyController = object : DutyController {
        override val onDuty get() = DutyService.onDuty
        override fun dutyElapsedMs() = DutyService.dutyElapsedMs()
        override fun start() {
            // Only starting uses foreground mode; stopping below sends a plain startService
            // intent.
            activity.startForegroundService(Intent(activity, DutyService::class.java).setAction("ru.norbetia.app.DUTY_START"))
        }
        override fun stop() {
            activity.startService(Intent(activity, DutyService::class.java).setAction("ru.norbetia.app.DUTY_STOP"))
        }
    }

    override val files: FileStore = object : FileStore {
        // Names resolve under the app's private files folder, and writeBytes replaces any existing
        // file of that name.
        override fun write(name: String, bytes: ByteArray) { File(activity.filesDir, name).writeBytes(bytes) }
        override fun read(name: String): ByteArray? {
            val f = File(activity.filesDir, name)
            // Returns null both when the file is absent and when reading throws.
            return if (f.exists()) runCatching { f.readBytes() }.getOrNull() else null
        }
        override fun delete(name: String) { File(activity.filesDir, name).delete() }
    }

    override val audio: FragmentPlayer = object : FragmentPlayer {
        private var player: MediaPlayer? = null
        private val state = MutableStateFlow(false)
        override val playing: StateFlow<Boolean> get() = state
        override fun play(bytes: ByteArray) {
            // Releases any earlier player first, so at most one plays; every fragment goes to the
            // same cache file name, overwriting the last one.
            stop()
            val p = MediaPlayer()
            // A failure in writing, preparing or starting releases the new player and leaves
            // playing false.
            runCatching {
                val f = File(activity.cacheDir, "lesson_fragment.m4a")
                f.writeBytes(bytes)
                p.setDataSource(f.path)
                // On natural completion the player releases itself and clears the field, so a
                // later stop() finds null.
                p.setOnCompletionListener { it.release(); player = null; state.value = false }
                p.prepare()
                p.start()
                player = p
                state.value = true
            }.onFailure { p.release(); state.value = false }
        }
        override fun stop() {
            // runCatching absorbs a stop() that throws, so the field and the flag are cleared in
            // every case.
            runCatching { player?.stop(); player?.release() }
            player = null
            state.value = false
        }
    }

    override fun requestRecordPermissions(onResult: (Boolean) -> Unit) {
        // The callback is set before launching so the activity's result handler can find it.
        activity.setPermCallback(onResult)
        activity.launchRecordPermissions()
    }

    override fun requestNotificationPermission(onResult: (Boolean) -> Unit) {
        activity.setNotificationCallback(onResult)
        activity.launchNotificationPermission()
    }

    override fun openAppSettings() {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + activity.packageName))
        )
    }

    override fun pickGalleryImage(onResult: (ByteArray?) -> Unit) {
        // Only image MIME types are offered; the callback receives bytes or null.
        activity.setGalleryCallback(onResult)
        activity.galleryLauncher.launch("image/*")
    }

    override fun onSkinChanged(dark: Boolean) {
        val ic = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        // A dark skin needs light bar icons, so both light-appearance flags are the inverse of
        // dark.
        ic.isAppearanceLightStatusBars = !dark
        ic.isAppearanceLightNavigationBars = !dark
    }

    override fun kickUploads() = UploadWorker.enqueuePending(activity, ExistingWorkPolicy.REPLACE)

    /**
     * Inside the class this call resolves to the one-argument function with the activity as
     * context, not to this member.
     */
    override fun scheduleReviewReminder() = scheduleReviewReminder(activity)
}
