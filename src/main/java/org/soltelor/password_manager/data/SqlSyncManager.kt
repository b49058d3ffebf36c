/*
 * Connects through JDBC either to a MySQL server over the network or to a SQLite file in app
 * storage, then pushes the full entry list into a passwords table or reads it back. Test and push
 * wrap their work in attempt, which runs it on the IO dispatcher and turns any Exception into
 * SyncResult.Error. Download also runs on IO but lets exceptions reach the caller. The companion
 * keeps the connection settings and the last sync time and outcome in a private preferences file,
 * field by field.
 */
package org.soltelor.password_manager.data

import android.content.Context
import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.soltelor.password_manager.model.PasswordEntry

/**
 * Stored by name in preferences, so renaming a constant makes loadConfig throw on a value saved
 * under the old name.
 */
enum class DatabaseType { MySQL, SQLite }

/** Where Cloud SQL Sync goes. SQLite needs no host: its database is a file in the app's storage. */
data class SqlSyncConfig(
    val type: DatabaseType = DatabaseType.MySQL,
    val host: String = "",
    val port: Int = 3306,
    val user: String = "",
    val password: String = "",
    val autoSync: Boolean = false
)

/**
 * Success carries a count and a time string from now(); Error carries the exception's message.
 */
sealed class SyncResult {
    data class Success(val rowsAffected: Int, val timestamp: String) : SyncResult()
    data class Error(val message: String) : SyncResult()
}

/** Syncs the entries with the user's own SQL database through JDBC, off the main thread. */
class SqlSyncManager(private val context: Context) {

    /**
     * Class.forName loads the driver class so it registers with DriverManager before the URL is
     * resolved.
     */
    private fun connect(cfg: SqlSyncConfig): Connection = when (cfg.type) {
        DatabaseType.MySQL -> {
            Class.forName("com.mysql.cj.jdbc.Driver")
            // createDatabaseIfNotExist makes the MySQL driver create password_manager on first
            // connect, so only the server and user must exist beforehand.
            DriverManager.getConnection(
                "jdbc:mysql://${cfg.host}:${cfg.port}/$DATABASE?createDatabaseIfNotExist=true", cfg.user, cfg.password
            )
        }
        DatabaseType.SQLite -> {
            Class.forName("org.sqlite.JDBC")
            // The database is filesDir/password_manager.db, which SQLite creates on first connect.
            DriverManager.getConnection("jdbc:sqlite:" + File(context.filesDir, "$DATABASE.db").path)
        }
    }

    /**
     * Any Exception thrown by work, including one from connect, becomes an Error with its message,
     * or the exception's text when the message is null.
     */
    private suspend fun attempt(work: () -> SyncResult): SyncResult = withContext(Dispatchers.IO) {
        try {
            work()
        } catch (e: Exception) {
            SyncResult.Error(e.message ?: e.toString())
        }
    }

    suspend fun testConnection(cfg: SqlSyncConfig): SyncResult = attempt {
        // Opening and closing a connection is the whole test; Success carries 0 rows.
        connect(cfg).use { SyncResult.Success(0, now()) }
    }

    /** Writes every entry keyed by its id: a second sync updates the rows, not doubles them. */
    suspend fun sync(cfg: SqlSyncConfig, entries: List<PasswordEntry>): SyncResult = attempt {
        // The table is created if missing on every sync, so a fresh database needs no setup.
        connect(cfg).use { connection ->
            connection.createStatement().use { it.execute(CREATE_TABLE) }
            // REPLACE deletes a row with the same primary-key id and inserts the new one; MySQL
            // and SQLite both accept it.
            connection.prepareStatement(
                "REPLACE INTO passwords (id, url, username, password, comment) VALUES (?, ?, ?, ?, ?)"
            ).use { statement ->
                for (e in entries) {
                    // JDBC parameters are 1-based, hence i + 1: id goes to 1 and comment to 5.
                    listOf(e.id, e.url, e.username, e.password, e.comment)
                        .forEachIndexed { i, value -> statement.setString(i + 1, value) }
                    statement.addBatch()
                }
                // All rows are sent in one batch run.
                statement.executeBatch()
            }
        }
        // The count is the number of entries sent, not what executeBatch reported, so two entries
        // give Success(2, time).
        SyncResult.Success(entries.size, now())
    }

    /** Every stored entry and the time of reading; throws when the database can't be read. */
    suspend fun syncFromCloud(cfg: SqlSyncConfig): Pair<List<PasswordEntry>, String> = withContext(Dispatchers.IO) {
        // Not wrapped in attempt, so a failed connection or a missing table throws out to the
        // caller.
        connect(cfg).use { connection ->
            connection.createStatement().use { statement ->
                statement.executeQuery("SELECT id, url, username, password, comment FROM passwords").use { rows ->
                    val entries = mutableListOf<PasswordEntry>()
                    while (rows.next()) {
                        // Columns are read by position in the SELECT list, whose order must match
                        // the PasswordEntry constructor.
                        entries += PasswordEntry(rows.getString(1), rows.getString(2), rows.getString(3), rows.getString(4), rows.getString(5))
                    }
                    // There is no ORDER BY, so the rows come back in whatever order the database
                    // returns.
                    entries to now()
                }
            }
        }
    }

    companion object {
        private const val DATABASE = "password_manager"
        /**
         * id is VARCHAR(255) because MySQL can't use a TEXT column as a primary key without a
         * prefix length.
         */
        private const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS passwords " +
            "(id VARCHAR(255) PRIMARY KEY, url TEXT, username TEXT, password TEXT, comment TEXT)"

        private fun prefs(context: Context) = context.getSharedPreferences("sql_sync", Context.MODE_PRIVATE)

        /**
         * Device local time; Locale.US keeps the digits ASCII whatever the user's language.
         */
        private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

        /**
         * Each missing key falls back to the value of a fresh SqlSyncConfig, so a first open gives
         * MySQL on port 3306 with empty fields and auto-sync off.
         */
        fun loadConfig(context: Context): SqlSyncConfig = with(prefs(context)) {
            val default = SqlSyncConfig()
            SqlSyncConfig(
                DatabaseType.valueOf(getString("type", default.type.name)!!),
                getString("host", default.host)!!,
                getInt("port", default.port),
                getString("user", default.user)!!,
                getString("password", default.password)!!,
                getBoolean("autoSync", default.autoSync)
            )
        }

        fun saveConfig(context: Context, cfg: SqlSyncConfig) {
            prefs(context).edit()
                .putString("type", cfg.type.name)
                .putString("host", cfg.host)
                .putInt("port", cfg.port)
                .putString("user", cfg.user)
                .putString("password", cfg.password)
                .putBoolean("autoSync", cfg.autoSync)
                .apply()
        }

        fun saveSyncStatus(context: Context, timestamp: String, ok: Boolean) {
            // Time and flag are written in one edit and read back as a pair.
            prefs(context).edit().putString("lastSyncAt", timestamp).putBoolean("lastSyncOk", ok).apply()
        }

        fun loadSyncStatus(context: Context): Pair<String, Boolean> = with(prefs(context)) {
            // Before any status is saved this reads as an empty time and false, and settings hides
            // the last-sync line for an empty time.
            getString("lastSyncAt", "")!! to getBoolean("lastSyncOk", false)
        }
    }
}
