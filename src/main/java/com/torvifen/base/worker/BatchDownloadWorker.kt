/*
 * Downloads every item of mData at the same time on the IO dispatcher, starting one async task per
 * item. The work reports success once all tasks have finished.
 */
package com.torvifen.base.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

abstract class BatchDownloadWorker<T>(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {

        const val TAG = "BatchDownloadWorker"

    }

    abstract val mData: List<T>

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            val jobList = mData.map {
                async {
                    download(it)
                }
            }
            // With an empty list, this returns at once and the work succeeds. If any download
            // throws, the sibling tasks are cancelled and the exception propagates out of doWork.
            jobList.awaitAll()
            Result.success()
        }
    }

    /**
     * Calls may run on several IO threads at once.
     */
    @Throws(Exception::class)
    abstract fun download(data: T)
}
