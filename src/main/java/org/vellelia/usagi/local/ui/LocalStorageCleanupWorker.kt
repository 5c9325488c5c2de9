package org.vellelia.usagi.local.ui

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File

/**
 * Cleans the local manga folder: deletes the temporary files that interrupted writes leave, then
 * the folders left empty. Retries when something could not be deleted.
 */
class LocalStorageCleanupWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val root = File(applicationContext.filesDir, "manga")
        var failed = false
        // Bottom-up, so a folder is seen after everything in it
        for (file in root.walkBottomUp()) {
            // The root is never deleted. A folder emptied earlier in this walk counts as empty,
            // because list() is read only when the walk reaches it.
            val garbage = if (file.isDirectory) file != root && file.list().isNullOrEmpty() else file.name.endsWith(".tmp")
            if (garbage && !file.delete()) failed = true
        }
        // A retry runs the whole walk again.
        return if (failed) Result.retry() else Result.success()
    }
}
