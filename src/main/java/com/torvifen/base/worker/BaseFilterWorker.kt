/*
 * Runs a filter as foreground work on data supplied by a subclass. doWork first promotes the
 * worker using the subclass's notification and notificationId, then calls applyFilter on mData. An
 * exception from either step is logged and turned into a failure result. The value that
 * applyFilter returns is discarded.
 */
package com.torvifen.base.worker

import android.app.Notification
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.torvifen.base.utils.LogUtils

abstract class BaseFilterWorker<T>(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    companion object {

        const val TAG = "BaseFilterWorker"

    }

    /**
     * This is read inside doWork, so it must hold usable data before the work runs.
     */
    abstract var mData: T

    abstract val notificationId: Int

    override suspend fun doWork(): Result {
        return try {
            // This runs first, so if it throws, applyFilter is never called.
            setForeground(createForegroundInfo())
            applyFilter(mData)
            Result.success()
        } catch (e: Exception) {
            LogUtils.e(TAG, "doWork error: ${e.message}")
            Result.failure()
        }
    }

    private fun createForegroundInfo(): ForegroundInfo {
        return ForegroundInfo(notificationId, createNotification())
    }

    abstract fun createNotification(): Notification

    abstract fun applyFilter(data : T): T

}
