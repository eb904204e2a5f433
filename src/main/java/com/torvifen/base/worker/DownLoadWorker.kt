/*
 * Runs a download as a WorkManager foreground job. doWork reads a URL and an output name from the
 * input data and fails at once if either is missing. Otherwise it puts the work in the foreground
 * with a subclass-built notification, then passes both strings to downLoad. Success is reported
 * once downLoad returns, and any exception it throws propagates out of doWork.
 */
package com.torvifen.base.worker

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.WorkerParameters

abstract class DownLoadWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {
    companion object {
        const val TAG = "DownLoadWorker"
        const val KEY_INPUT_URL = "KEY_INPUT_URL"
        const val KEY_OUTPUT_FILE_NAME = "KEY_OUTPUT_FILE_NAME"
    }

    /**
     * Used as the ForegroundInfo notification id, so each subclass picks its own.
     */
    abstract val notificationId: Int

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    override suspend fun doWork(): Result {

        val inputUrl = inputData.getString(KEY_INPUT_URL)
            ?: return Result.failure()

        // A missing output name fails the work too, since there is nowhere to save to.
        val outputFile = inputData.getString(KEY_OUTPUT_FILE_NAME)
            ?: return Result.failure()


        // The foreground notification is set before downLoad starts, so the download runs with it
        // already showing.
        val info = createForegroundInfo()
        setForeground(info)
        downLoad(inputUrl, outputFile)
        return Result.success()
    }

    /**
     * 下载
     */
    abstract fun downLoad(inputUrl: String, outputFile: String)

    private fun createForegroundInfo(): ForegroundInfo {
        // The intent cancels this exact request by its id, and it is handed to createNotification
        // to attach.
        val intent = WorkManager.getInstance(applicationContext).createCancelPendingIntent(id)
        val notification = createNotification(intent)

        return ForegroundInfo(notificationId, notification)
    }

    /**
     * 创建通知
     */
    abstract fun createNotification(intent: PendingIntent): Notification
}
