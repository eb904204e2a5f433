package com.torvifen.base.worker

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.google.common.util.concurrent.ListenableFuture

class WorkerUtils {

    companion object {

        private const val TAG = "WorkerUtils"

        private const val PROGRESS = "Progress"

        /**
         * 获取进度
         * @return 返回当前已知的进度，尚未收到进度时为 -1
         */
        @JvmStatic
        fun getWorkerProgress(context: Context, worker: ListenableWorker, observer: LifecycleOwner): Int {
            // get() blocks until WorkManager answers with the progress it holds now; a worker with
            // no progress under this key reads as -1.
            return WorkManager.getInstance(context).getWorkInfoById(worker.id).get()
                ?.progress?.getInt(PROGRESS, -1) ?: -1
        }

        /**
         * 查询异常的 [WorkInfo]
         */
        @JvmStatic
        fun queryAbnormalWorkerInfo(
            context: Context, tagList: List<String>, stateList: List<WorkInfo.State>,
            workList: List<String>
        ): List<WorkInfo> {

            // Filters combine: a WorkInfo must match the tags, the states and the unique work
            // names.
            val workQuery = WorkQuery.Builder
                // filter by tags
                .fromTags(tagList)
                // filter by states
                .addStates(stateList)
                // filter by Unique Work chain names
                .addUniqueWorkNames(workList)
                .build()

            val workInfos: ListenableFuture<List<WorkInfo>> = WorkManager.getInstance(context)
                .getWorkInfos(workQuery)

            // get() blocks the calling thread until WorkManager answers, so this should not be
            // called on the main thread.
            return workInfos.get()
        }
    }
}
