package ru.norbetia.app

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import ru.norbetia.shared.Api
import ru.norbetia.shared.Prefs

/**
 * Uploads every finished chunk, oldest first, and deletes each one the server accepted.
 * A thrown error (network, 5xx, 408/429, 401/403) retries the whole run later; a chunk the
 * server refuses with another 4xx stays on the phone.
 */
class UploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val files = RecorderService.chunksDir(applicationContext)
            .listFiles { f -> f.extension == "m4a" }?.sortedBy { it.name } ?: return Result.success()
        for (f in files) {
            try {
                // A false result keeps the file and moves on to the next one.
                if (Api.uploadChunk(Prefs.serverUrl, Prefs.token, f.name, f.readBytes())) f.delete()
            } catch (e: Exception) {
                // The first throw ends the run. Files already accepted were deleted, so a retry
                // sends only the rest.
                return Result.retry()
            }
        }
        return Result.success()
    }

    companion object {
        fun enqueuePending(context: Context, policy: ExistingWorkPolicy) {
            // With mobile uploads off, the work waits for an unmetered network (Wi-Fi).
            val net = if (Prefs.allowMobile) NetworkType.CONNECTED else NetworkType.UNMETERED
            val req = OneTimeWorkRequestBuilder<UploadWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(net).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()
            // The unique name "uploads" keeps a single upload chain; the policy decides how a new
            // request meets an existing one.
            WorkManager.getInstance(context).enqueueUniqueWork("uploads", policy, req)
        }
    }
}
