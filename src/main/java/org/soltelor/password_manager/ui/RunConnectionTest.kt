/*
 * Runs a connection test through the sync manager, then clears the caller's testing flag and
 * writes the outcome into the feedback state.
 */
package org.soltelor.password_manager.ui

import androidx.compose.runtime.MutableState
import org.soltelor.password_manager.data.SqlSyncConfig
import org.soltelor.password_manager.data.SqlSyncManager
import org.soltelor.password_manager.data.SyncResult

internal suspend fun runConnectionTest(
    syncManager: SqlSyncManager,
    cfg: SqlSyncConfig,
    isTesting: MutableState<Boolean>,
    syncFeedback: MutableState<String>
) {
    val result = syncManager.testConnection(cfg)
    isTesting.value = false
    // The message starts with OK or ERROR, and the error text from the sync manager is appended
    // after the prefix.
    syncFeedback.value = when (result) {
        is SyncResult.Success -> "OK: Connection successful!"
        is SyncResult.Error -> "ERROR: ${result.message}"
    }
}
