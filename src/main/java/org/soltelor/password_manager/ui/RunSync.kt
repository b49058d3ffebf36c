/*
 * Uploads the locally stored passwords through the sync manager and reflects the returned
 * SyncResult in Compose state and in the persisted sync status. Success records the returned
 * timestamp and row count, while an error marks the last sync as failed and leaves lastSyncAt
 * unchanged.
 */
package org.soltelor.password_manager.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import org.soltelor.password_manager.data.PasswordRepository
import org.soltelor.password_manager.data.SqlSyncConfig
import org.soltelor.password_manager.data.SqlSyncManager
import org.soltelor.password_manager.data.SyncResult

internal suspend fun runSync(
    repo: PasswordRepository,
    syncManager: SqlSyncManager,
    cfg: SqlSyncConfig,
    context: Context,
    isSyncing: MutableState<Boolean>,
    lastSyncAt: MutableState<String>,
    lastSyncOk: MutableState<Boolean>,
    syncFeedback: MutableState<String>
) {
    val list = repo.loadPasswords()
    val result = syncManager.sync(cfg, list)
    // Cleared before the result is examined, so both branches run with the syncing flag already
    // off.
    isSyncing.value = false
    when (result) {
        is SyncResult.Success -> {
            lastSyncAt.value = result.timestamp
            lastSyncOk.value = true
            syncFeedback.value = "OK: Synced ${result.rowsAffected} entries (${result.timestamp})"
            SqlSyncManager.saveSyncStatus(context, result.timestamp, true)
        }
        is SyncResult.Error -> {
            lastSyncOk.value = false
            syncFeedback.value = "ERROR: ${result.message}"
            // As in a failed download, an empty timestamp is saved together with false.
            SqlSyncManager.saveSyncStatus(context, "", false)
        }
    }
}
