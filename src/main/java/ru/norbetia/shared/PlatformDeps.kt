package ru.norbetia.shared

/**
 * Platform services handed to the shared code, so common code never imports
 * platform classes itself.
 */
interface PlatformDeps {
    val files: FileStore
    val duty: DutyController
    val shift: ShiftController
    val audio: FragmentPlayer

    /** Asks for the recording permissions; [onResult] receives whether they were granted. */
    fun requestRecordPermissions(onResult: (Boolean) -> Unit)

    /** Asks for the notification permission; [onResult] receives whether it was granted. */
    fun requestNotificationPermission(onResult: (Boolean) -> Unit)

    /**
     * Schedules a reminder for review; the platform decides its timing.
     */
    fun scheduleReviewReminder()

    /** Opens the app's own system-settings page. */
    fun openAppSettings()

    /**
     * Nudges the platform to start pending uploads.
     */
    fun kickUploads()

    /** Picks an image from the system gallery and hands its bytes to [onResult]. */
    fun pickGalleryImage(onResult: (ByteArray?) -> Unit)

    /**
     * Receives whether the dark skin is now active, so the platform can adapt its own chrome.
     */
    fun onSkinChanged(dark: Boolean)
}
