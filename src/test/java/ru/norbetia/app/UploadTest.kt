package ru.norbetia.app

import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.norbetia.shared.Prefs

@RunWith(RobolectricTestRunner::class)
class UploadTest : AppTest() {
    /**
     * Each file's content is its own name, so every chunk is distinct and non-empty. The directory
     * is created first.
     */
    private fun chunks(vararg names: String) = names.map { n ->
        File(RecorderService.chunksDir(app).apply { mkdirs() }, n).apply { writeBytes(n.toByteArray()) }
    }

    /**
     * Builds the worker against the app context and calls doWork directly, outside WorkManager
     * scheduling and constraints.
     */
    private fun runWorker() = runBlocking { TestListenableWorkerBuilder<UploadWorker>(app).build().doWork() }

    @Test
    fun finishedChunksUploadAndAreDeletedOnceTaken() {
        Prefs.token = "MASTER-1"
        // The file ending in .part must be skipped and kept, while the two finished chunks are
        // uploaded and deleted.
        val files = chunks("chunk_1.m4a", "chunk_2.m4a", "chunk_3.m4a.part")
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(listOf("chunk_1.m4a", "chunk_2.m4a"), server.uploads("MASTER-1"))
        assertFalse(files[0].exists() || files[1].exists())
        assertTrue("an unfinished chunk stays", files[2].exists())
    }

    @Test
    fun errorsRetryAndKeepTheChunks() {
        Prefs.token = "MASTER-1"
        val files = chunks("chunk_1.m4a")
        // With the server stopped the upload cannot connect, so the worker returns retry and the
        // chunk stays.
        server.stop()
        assertEquals(ListenableWorker.Result.retry(), runWorker())
        assertTrue(files[0].exists())
    }

    @Test
    fun aRefusedCodeShowsTheAuthLineAndTheQueueOnShift() {
        Prefs.token = "STALE-1"
        chunks("chunk_1.m4a", "chunk_2.m4a")
        assertEquals(ListenableWorker.Result.retry(), runWorker())
        assertTrue(Prefs.uploadAuthError)
        launch("STALE-1")
        text("Сервер не принимает записи этим кодом", substring = true).assertExists()
        text("ждут выгрузки: 2").assertExists()
    }

    @Test
    fun theMobileDataSwitchTogglesTheNetworkRule() {
        launch()
        // The first click turns mobile uploads off, and the uploads work must then require an
        // unmetered network. The second click turns them back on with any connection.
        click("Выгружать через мобильный интернет")
        text("Выгрузка только по Wi-Fi").assertExists()
        assertFalse(Prefs.allowMobile)
        val wm = WorkManager.getInstance(app)
        assertEquals(NetworkType.UNMETERED, wm.getWorkInfosForUniqueWork("uploads").get().single().constraints.requiredNetworkType)
        click("Выгружать через мобильный интернет")
        text("Окей, выгружаем через мобильный").assertExists()
        assertEquals(NetworkType.CONNECTED, wm.getWorkInfosForUniqueWork("uploads").get().single().constraints.requiredNetworkType)
    }
}
