/*
 * Downloads entries from the cloud, saves them locally, and reports the outcome both to Compose
 * state and to the persisted sync status. Failures other than coroutine cancellation are turned
 * into an error message rather than being thrown.
 */
package org.soltelor.password_manager.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import org.soltelor.password_manager.data.PasswordRepository
import org.soltelor.password_manager.data.SqlSyncConfig
import org.soltelor.password_manager.data.SqlSyncManager

internal suspend fun runDownload(
    repo: PasswordRepository,
    syncManager: SqlSyncManager,
    cfg: SqlSyncConfig,
    context: Context,
    lastSyncAt: MutableState<String>,
    lastSyncOk: MutableState<Boolean>,
    syncFeedback: MutableState<String>,
    isDownloading: MutableState<Boolean>
) {
    runCatching { syncManager.syncFromCloud(cfg) }
        .onSuccess { (entries, timestamp) ->
            repo.saveLocal(entries)
            lastSyncAt.value = timestamp
            lastSyncOk.value = true
            syncFeedback.value = "OK: Downloaded ${entries.size} entries ($timestamp)"
            SqlSyncManager.saveSyncStatus(context, timestamp, true)
        }
        .onFailure { e ->
            if (e is CancellationException) throw e
            lastSyncOk.value = false
            syncFeedback.value = "ERROR: ${e.message ?: "Download failed"}"
            // On failure an empty timestamp is stored, while lastSyncAt keeps its earlier value.
            SqlSyncManager.saveSyncStatus(context, "", false)
        }
    isDownloading.value = false
}
