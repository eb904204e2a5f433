/*
 * Runs a subclass's upload on mData and maps the outcome to a result. A normal return is success,
 * and any Exception is logged and reported as failure.
 */
package com.torvifen.base.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.torvifen.base.utils.LogUtils

/**
 * 上传 Worker
 */
abstract class UploadWorker<T>(context: Context, parameters: WorkerParameters) : CoroutineWorker(context, parameters) {

    /**
     * Taken from the runtime class, so the log names the concrete subclass.
     */
    val TAG = javaClass.simpleName

    abstract var mData : T

    override suspend fun doWork(): Result {
        return try {
            upload(mData)
            Result.success()
        } catch (e: Exception) {
            LogUtils.e(TAG, "doWork error: ${e.message}")
            Result.failure()
        }
    }

    /**
     * 上传事务
     */
    abstract fun upload(data: T)
}
