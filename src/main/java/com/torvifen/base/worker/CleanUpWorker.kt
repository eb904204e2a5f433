/*
 * Deletes the .png files that sit directly inside a subdirectory of the app's files directory,
 * named by filePath. setFilePath must be called before doWork runs. If no path is set, or the path
 * is empty, it only logs a warning and still returns success. Subclasses can override
 * cleanupDirectory to change what gets removed.
 */
package com.torvifen.base.worker

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torvifen.base.utils.LogUtils
import java.io.File

open class CleanUpWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    companion object {
        private const val TAG = "CleanUpWorker"
    }

    /**
     * This is a path relative to filesDir, and it stays null until setFilePath is called.
     */
    private var filePath: String? = null

    open fun setFilePath(path: String) {
        this.filePath = path
    }

    override fun doWork(): Result {
        return try {
            cleanupDirectory()
            Result.success()
        } catch (e: Exception) {
            LogUtils.e(TAG, "doWork error: ${e.message}")
            Result.failure()
        }
    }

    /**
     * Cleans up directory.
     */
    open fun cleanupDirectory() {
        cleanUpPNGImages()
    }

    private fun cleanUpPNGImages() {
        var directory: File? = null
        filePath.let {
            if (!it.isNullOrEmpty()) {
                val outputDirectory = File(applicationContext.filesDir, it)
                // If the directory is missing, directory stays null, so nothing is deleted or
                // logged.
                if (outputDirectory.exists()) {
                    directory = outputDirectory
                }
                // Only top-level entries are listed. The suffix match is case-sensitive, so a.png
                // is deleted but a.PNG is not.
                directory?.listFiles()?.forEach { file ->
                    val name = file.name
                    if (name.isNotEmpty()) {
                        if (name.endsWith(".png")) {
                            // A false result is only logged; it does not make the work fail.
                            val deleted = file.delete()
                            LogUtils.i(TAG, "cleanupDirectory deleted $name - $deleted")
                        }
                    }
                }
            } else {
                LogUtils.w(TAG, "cleanupDirectory filePath is null or Empty.")
            }
        }
    }

}
