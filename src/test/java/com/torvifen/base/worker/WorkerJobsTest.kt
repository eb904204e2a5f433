/*
 * Runs app workers built on the library's base worker classes through a real WorkManager under
 * Robolectric. Probe is the state shared between the test thread and the worker threads: it
 * records what workers saw, makes Probe.step throw when fail is set, and holds Stepper at a latch.
 * setUp installs a fresh WorkManager delegate and resets Probe before each test. finish and run
 * pump the main looper until the work reaches a finished state, so each test checks both SUCCEEDED
 * and, with fail set, FAILED.
 */
package com.torvifen.base.worker

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkInfo.State.FAILED
import androidx.work.WorkInfo.State.SUCCEEDED
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.foreground.SystemForegroundService
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import com.torvifen.base.TestOwner
import com.torvifen.base.idleUntil
import java.util.Collections
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the app's workers below saw, and whether they are to throw. */
object Probe {
    /**
     * Synchronized because workers append from WorkManager threads while the test reads.
     */
    val seen: MutableList<Any> = Collections.synchronizedList(mutableListOf())
    /**
     * Volatile so flips made on the test thread are seen by worker threads.
     */
    @Volatile var fail = false
    @Volatile var running: ListenableWorker? = null
    /**
     * A latch can't be reset, so setUp replaces it for each test.
     */
    var gate = CountDownLatch(1)

    /**
     * Notification.Builder with a channel id needs API 26 or later.
     */
    fun notification(context: Context): Notification =
        Notification.Builder(context, "work").setSmallIcon(android.R.drawable.ic_dialog_info).build()

    /**
     * Throwing here drives a worker down its failure path; otherwise the item is recorded.
     */
    fun step(item: Any) {
        if (fail) error("failed at $item")
        seen += item
    }
}

class Doubler(context: Context, params: WorkerParameters) : BaseFilterWorker<Int>(context, params) {
    override var mData = 21
    override val notificationId = 1
    override fun createNotification() = Probe.notification(applicationContext)
    /**
     * mData 21 doubled gives the 42 the test expects.
     */
    override fun applyFilter(data: Int) = (data * 2).also { Probe.step(it) }
}

class Fetcher(context: Context, params: WorkerParameters) : BatchDownloadWorker<String>(context, params) {
    override val mData = listOf("a", "b", "c")
    override fun download(data: String) {
        // Only "b" goes through step, so with fail set the batch fails on it while "a" and "c" are
        // recorded directly.
        if (data == "b") Probe.step(data) else Probe.seen += data
    }
}

class PngCleaner(context: Context, params: WorkerParameters) : CleanUpWorker(context, params) {
    /**
     * The cleanup test builds its files under filesDir/"shots".
     */
    init { setFilePath("shots") }
}

class Loader(context: Context, params: WorkerParameters) : DownLoadWorker(context, params) {
    override val notificationId = 2
    override fun downLoad(inputUrl: String, outputFile: String) = Probe.step("$inputUrl>$outputFile")
    /**
     * The PendingIntent handed in is recorded so the test can check it targets a service.
     */
    override fun createNotification(intent: PendingIntent) = Probe.notification(applicationContext).also { Probe.seen += intent }
}

class Stepper(context: Context, params: WorkerParameters) : ProgressWorker<Int>(context, params) {
    override var mData = 7
    override fun process(data: Int) {
        Probe.step(data)
        // Publishing this worker before blocking lets the test query its progress mid-run.
        Probe.running = this
        Probe.gate.await()
    }
}

class Sender(context: Context, params: WorkerParameters) : UploadWorker<String>(context, params) {
    override var mData = "doc"
    override fun upload(data: String) = Probe.step(data)
}

@RunWith(RobolectricTestRunner::class)
class WorkerJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var workManager: WorkManager

    @Before
    fun setUp() {
        val config = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        workManager = WorkManager.getInstance(app)
        Probe.seen.clear()
        Probe.fail = false
        Probe.running = null
        Probe.gate = CountDownLatch(1)
    }

    /**
     * Polls the work's state with the main looper pumped, then returns the final state.
     */
    private fun finish(request: OneTimeWorkRequest): WorkInfo.State {
        idleUntil { workManager.getWorkInfoById(request.id).get().state.isFinished }
        return workManager.getWorkInfoById(request.id).get().state
    }

    private inline fun <reified W : ListenableWorker> run(input: Data = Data.EMPTY) =
        finish(OneTimeWorkRequestBuilder<W>().setInputData(input).build().also { workManager.enqueue(it) })

    /**
     * nextStartedService removes the service it returns, so each call checks only the next started
     * service.
     */
    private fun startedForeground() =
        shadowOf(app).nextStartedService?.component?.className == SystemForegroundService::class.java.name

    @Test
    fun filterWorkerGoesForegroundAndFilters() {
        assertEquals(SUCCEEDED, run<Doubler>())
        assertEquals(listOf<Any>(42), Probe.seen)
        assertTrue(startedForeground())
        Probe.fail = true
        // With fail set, applyFilter throws and the work ends FAILED.
        assertEquals(FAILED, run<Doubler>())
    }

    @Test
    fun batchDownloadWorkerDownloadsEveryItem() {
        assertEquals(SUCCEEDED, run<Fetcher>())
        assertEquals(setOf("a", "b", "c"), Probe.seen.toSet())
        Probe.fail = true
        assertEquals(FAILED, run<Fetcher>())
    }

    @Test
    fun cleanUpWorkerDeletesOnlyPngFilesInItsFolder() {
        val folder = app.filesDir.resolve("shots").apply { resolve("sub").mkdirs() }
        val kept = listOf("a.txt", "sub/c.png").map { folder.resolve(it).apply { writeText("x") } }
        val png = folder.resolve("b.png").apply { writeText("x") }
        assertEquals(SUCCEEDED, run<PngCleaner>())
        // b.png goes, while a.txt and sub/c.png stay: only .png files directly in the folder are
        // removed.
        assertTrue(!png.exists() && kept.all { it.exists() })
    }

    @Test
    fun downloadWorkerNeedsUrlAndFileName() {
        // The .invalid domain is reserved; downLoad is stubbed, so nothing is fetched.
        val url = DownLoadWorker.KEY_INPUT_URL to "http://example.invalid/f"
        val name = DownLoadWorker.KEY_OUTPUT_FILE_NAME to "f.bin"
        assertEquals(SUCCEEDED, run<Loader>(workDataOf(url, name)))
        assertTrue(Probe.seen[0] is PendingIntent && shadowOf(Probe.seen[0] as PendingIntent).isService)
        assertEquals("http://example.invalid/f>f.bin", Probe.seen[1])
        assertTrue(startedForeground())
        Probe.seen.clear()
        // Missing either key fails the work before downLoad or createNotification runs, so
        // Probe.seen stays empty.
        assertEquals(FAILED, run<Loader>(workDataOf(name)))
        assertEquals(FAILED, run<Loader>(workDataOf(url)))
        assertTrue(Probe.seen.isEmpty())
    }

    @Test
    fun progressWorkerReportsZeroWhileProcessing() {
        val request = OneTimeWorkRequestBuilder<Stepper>().build()
        workManager.enqueue(request)
        idleUntil { Probe.running != null }
        // Stepper is held at the latch inside process, so progress is read while work is still
        // running.
        assertEquals(0, WorkerUtils.getWorkerProgress(app, Probe.running!!, TestOwner()))
        Probe.gate.countDown()
        assertEquals(SUCCEEDED, finish(request))
        assertEquals(listOf<Any>(7), Probe.seen)
        Probe.fail = true
        // The latch was already counted down, so this run doesn't block and fails in step.
        assertEquals(FAILED, run<Stepper>())
    }

    @Test
    fun uploadWorkerUploadsOrFails() {
        assertEquals(SUCCEEDED, run<Sender>())
        assertEquals(listOf<Any>("doc"), Probe.seen)
        Probe.fail = true
        assertEquals(FAILED, run<Sender>())
    }

    @Test
    fun abnormalWorkIsFoundByTagStateAndName() {
        Probe.fail = true
        val request = OneTimeWorkRequestBuilder<Sender>().addTag("upload").build()
        workManager.enqueueUniqueWork("nightly", ExistingWorkPolicy.REPLACE, request)
        assertEquals(FAILED, finish(request))
        // Filtering by tag, state and unique name finds the failed request; asking for SUCCEEDED
        // with the same tag and name finds nothing.
        val found = WorkerUtils.queryAbnormalWorkerInfo(app, listOf("upload"), listOf(FAILED), listOf("nightly"))
        assertEquals(listOf(request.id), found.map { it.id })
        assertTrue(WorkerUtils.queryAbnormalWorkerInfo(app, listOf("upload"), listOf(SUCCEEDED), listOf("nightly")).isEmpty())
    }
}
