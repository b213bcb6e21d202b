/*
 * Hosts the Compose App and bridges its platform requests to Activity Result launchers. A caller
 * first stores a callback with a setter and then launches; the result goes to whichever callback
 * is stored at that moment. The launchers are field initialisers, so they are registered before
 * the activity starts, as the registration API requires.
 */
package ru.norbetia.app

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import ru.norbetia.shared.ui.App

class MainActivity : ComponentActivity() {
    /**
     * Each setter replaces the previous callback and none is ever cleared, so a result reaches the
     * last caller that registered.
     */
    private var permCallback: ((Boolean) -> Unit)? = null
    private var notificationCallback: ((Boolean) -> Unit)? = null
    private var galleryCallback: ((ByteArray?) -> Unit)? = null

    private val recordPermLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { res ->
            permCallback?.invoke(res[Manifest.permission.RECORD_AUDIO] == true)
        }
    private val notificationLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { notificationCallback?.invoke(it) }
    val galleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        galleryCallback?.invoke(uri?.let { u -> runCatching { contentResolver.openInputStream(u)?.use { it.readBytes() } }.getOrNull() })
    }

    fun setPermCallback(cb: (Boolean) -> Unit) { permCallback = cb }
    fun setNotificationCallback(cb: (Boolean) -> Unit) { notificationCallback = cb }
    fun setGalleryCallback(cb: (ByteArray?) -> Unit) { galleryCallback = cb }

    // The recording notification needs the notification permission on API 33+, so it is asked with the mic.
    fun launchRecordPermissions() {
        val perms = if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        else arrayOf(Manifest.permission.RECORD_AUDIO)
        recordPermLauncher.launch(perms)
    }

    // Below API 33 notifications need no runtime permission.
    fun launchNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33) notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        else notificationCallback?.invoke(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { App(AndroidDeps(this)) }
    }
}
