/*
 * Brackets a subclass's process step with two progress reports under PROGRESS, 0 before and 100
 * after, which observers read from WorkInfo.progress. process runs synchronously, and its
 * exceptions are not caught here.
 */
package com.torvifen.base.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.workDataOf

abstract class ProgressWorker<T>(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    companion object {
        const val PROGRESS = "Progress"
    }

    val TAG = javaClass.simpleName

    abstract var mData: T

    override suspend fun doWork(): Result {

        val firstUpdate = workDataOf(PROGRESS to 0)
        val lastUpdate = workDataOf(PROGRESS to 100)
        // Use this method to mark progress while your worker is running.
        setProgress(firstUpdate)
        // No intermediate progress is posted, so observers see the value jump straight from 0 to
        // 100.
        process(mData)
        setProgress(lastUpdate)

        return Result.success()
    }

    /**
     * 处理事务
     */
    abstract fun process(data: T)
}
