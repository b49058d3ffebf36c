/*
 * Robolectric tests that drive the real screens through Compose semantics, finding nodes by
 * visible text or content description. They then check what was stored through PasswordRepository,
 * SqlSyncManager and shared preferences. Helpers add entries on the add screen, answer the system
 * document picker with a file in the cache directory, and wait for sync feedback text. The sync
 * round trip runs once against the app's SQLite file and once against a MySQL-type server on this
 * machine.
 */
package org.soltelor.password_manager

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.soltelor.password_manager.data.DatabaseType
import org.soltelor.password_manager.data.PasswordRepository
import org.soltelor.password_manager.data.SqlSyncConfig
import org.soltelor.password_manager.data.SqlSyncManager
import org.soltelor.password_manager.model.PasswordEntry

/**
 * Drives the app from MainActivity on a screen tall enough to compose all of Settings; the test
 * dispatcher brings coroutines back to the test thread. MariaDB runs here with .ci/run's user.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2000dp")
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())
    /**
     * A getter, so each use builds a repository on the activity the rule has launched; that
     * activity doesn't exist yet when the test class is constructed.
     */
    private val repository get() = PasswordRepository(rule.activity)
    /**
     * The first entry holds a comma, a quote and a newline to exercise CSV quoting. Ids equal urls
     * because import takes the id from the url.
     */
    private val entries = listOf(
        PasswordEntry("a.example", "a.example", "ann", "p,w\"1", "two\nlines"),
        PasswordEntry("b.example", "b.example", "bob", "pw2", "")
    )
    /**
     * Exactly what toCsv writes for entries: the header, every field quoted, the quote in p,w"1
     * doubled and the comment's newline kept inside its quotes.
     */
    private val csv = "url,username,password,comment\n\"a.example\",\"ann\",\"p,w\"\"1\",\"two\nlines\"\n\"b.example\",\"bob\",\"pw2\",\"\"\n"

    /**
     * By position: MySQL type, host, port 3306, user and password, with autoSync left false.
     */
    private val mariaDb = SqlSyncConfig(DatabaseType.MySQL, "127.0.0.1", 3306, "pm_test", "pm_test")

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun clickIcon(description: String) = rule.onNodeWithContentDescription(description).performClick()

    /**
     * Finds a text field by its label text and types into it.
     */
    private fun type(field: String, text: String) = rule.onNodeWithText(field).performTextInput(text)

    private fun add(entry: PasswordEntry) {
        clickIcon("Add")
        type("URL", entry.url)
        type("Username", entry.username)
        type("Password", entry.password)
        // A blank comment is left untouched, which gives the empty string the entry expects.
        if (entry.comment.isNotEmpty()) type("Comment", entry.comment)
        clickIcon("Save")
    }

    /** Answers the document picker that the last click opened with [file]. */
    private fun pick(file: File) {
        // nextStartedActivityForResult takes the picker intent the launcher started; answering it
        // with RESULT_OK and a file uri runs the launcher's callback.
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Lets that callback and the recomposition it causes finish before the test asserts.
        rule.waitForIdle()
    }

    private fun import(text: String) {
        click("Import Passwords from CSV")
        // Writes the text to a fresh cache file each time, then picks that file.
        pick(File(rule.activity.cacheDir, "in.csv").apply { writeText(text) })
    }

    private fun clickAndWaitFor(button: String, feedback: String) {
        click(button)
        // Waits up to 10,000 ms for any node whose text contains feedback, since the run finishes
        // off the main thread.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(feedback, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun startsOnTheListAndAddsEntriesToIt() {
        rule.onNodeWithText("Passwords").assertExists()
        entries.forEach(::add)
        rule.onNodeWithText("b.example").assertExists()
        rule.onNodeWithText("bob").assertExists()
        // Equal lists show that the add screen stored every field, comments included, with ids
        // equal to urls.
        assertEquals(entries, repository.loadPasswords())
    }

    @Test
    fun passwordIsHiddenUntilShownAndABlankOneSavesNothing() {
        clickIcon("Add")
        type("URL", "a.example")
        type("Username", "ann")
        type("Password", "s3cret")
        // The typed value isn't shown as text until Show password is clicked.
        rule.onNodeWithText("s3cret").assertDoesNotExist()
        clickIcon("Show password")
        rule.onNodeWithText("s3cret").assertExists()
        rule.onNodeWithText("Password").performTextClearance()
        // With the password cleared, Save stays on Add Password and the file remains empty.
        clickIcon("Save")
        rule.onNodeWithText("Add Password").assertExists()
        assertEquals(emptyList<PasswordEntry>(), repository.loadPasswords())
        clickIcon("Back")
        rule.onNodeWithText("Passwords").assertExists()
    }

    @Test
    fun autoSyncSendsTheWholeListWhenSaving() {
        // SQLite needs no server, and autoSync = true makes a save on the add screen push the
        // list.
        val config = SqlSyncConfig(DatabaseType.SQLite, autoSync = true)
        SqlSyncManager.saveConfig(rule.activity, config)
        // One entry is already on file, so the test checks that the sync sends the whole list and
        // not only the new entry.
        repository.saveLocal(entries.take(1))
        add(entries[1])
        // runCatching turns reads that fail, such as before the table exists, into null, so
        // polling goes on until the downloaded list equals both entries.
        rule.waitUntil(10_000) { runBlocking { runCatching { SqlSyncManager(rule.activity).syncFromCloud(config).first } }.getOrNull() == entries }
    }

    @Test
    fun changesTheMasterPasswordOnlyWhenOneIsTyped() {
        clickIcon("Settings")
        type("New Master Password", "s3cret")
        click("Change Master Password")
        // The view-model factory keeps the first Application that it was given: read what PasswordManager wrote.
        val prefs = ViewModelProvider(rule.activity)[PasswordManager::class.java]
            .getApplication<Application>().getSharedPreferences("master_password", 0)
        val hash = prefs.getString("hash", null)
        assertNotNull(hash)
        // No preference value equals the typed password.
        assertFalse(prefs.all.values.contains("s3cret"))
        // The first change cleared the field, so this click stores nothing and the hash stays the
        // same; a real second save would write a new salt and hash.
        click("Change Master Password")
        assertEquals(hash, prefs.getString("hash", null))
    }

    @Test
    fun exportsTheStoredEntries() {
        repository.saveLocal(entries)
        clickIcon("Settings")
        click("Export Passwords as CSV")
        // The picker's answer decides where the export writes, so the test picks the file here.
        val file = File(rule.activity.cacheDir, "out.csv")
        pick(file)
        assertEquals(csv, file.readText())
    }

    @Test
    fun importsRowsAndAsksWhatToDoWithDuplicates() {
        clickIcon("Settings")
        import(csv)
        assertEquals(entries, repository.loadPasswords())

        // Same id as the first CSV row but a different password, so the test can tell which one
        // survives.
        val stored = PasswordEntry("a.example", "a.example", "ann", "older", "")
        repository.saveLocal(listOf(stored))
        import(csv)
        rule.onNodeWithText("Duplicate passwords found").assertExists()
        click("Skip")
        // Skip keeps the stored a.example and adds only b.example.
        assertEquals(listOf(stored, entries[1]), repository.loadPasswords())

        import(csv)
        click("Replace")
        // Replace drops the stored a.example and takes both rows from the file.
        assertEquals(entries, repository.loadPasswords())
    }

    @Test
    fun savedConfigurationIsThereOnTheNextOpening() {
        clickIcon("Settings")
        // The read-only type field shows MySQL; clicking it opens the menu, and SQLite is picked
        // from it.
        click("MySQL")
        click("SQLite")
        type("Host / IP", "127.0.0.1")
        // Replaces the prefilled 3306 rather than appending to it.
        rule.onNodeWithText("Port").performTextReplacement("3307")
        type("Database user", "ann")
        type("Database password", "pw")
        // The auto-sync switch is the only toggleable node on the screen.
        rule.onNode(isToggleable()).performClick()
        click("Save configuration")
        clickIcon("Back")
        // Reopening settings reads the config again, so the fields show what was saved.
        clickIcon("Settings")
        rule.onNodeWithText("SQLite").assertExists()
        rule.onNodeWithText("127.0.0.1").assertExists()
        assertEquals(SqlSyncConfig(DatabaseType.SQLite, "127.0.0.1", 3307, "ann", "pw", true), SqlSyncManager.loadConfig(rule.activity))
    }

    /** Syncs over the rows that an earlier sync wrote, then downloads them into an empty list. */
    private fun testSyncAndDownload(config: SqlSyncConfig) {
        // A first, direct sync fills the table, so the UI sync must update those rows rather than
        // add copies, and the download still finds exactly two.
        runBlocking { SqlSyncManager(rule.activity).sync(config, entries) }
        repository.saveLocal(entries)
        SqlSyncManager.saveConfig(rule.activity, config)
        clickIcon("Settings")
        clickAndWaitFor("Test connection", "OK: Connection successful!")
        clickAndWaitFor("Sync now", "OK: Synced 2 entries")
        // With the list emptied, any entries found afterwards came from the database.
        repository.saveLocal(emptyList())
        clickAndWaitFor("Download from database", "OK: Downloaded 2 entries")
        // Sorted because the download has no fixed row order.
        assertEquals(entries, repository.loadPasswords().sortedBy { it.id })
        assertEquals(true, SqlSyncManager.loadSyncStatus(rule.activity).second)
    }

    @Test
    fun testsSyncsAndDownloadsWithSqlite() = testSyncAndDownload(SqlSyncConfig(DatabaseType.SQLite))

    @Test
    fun testsSyncsAndDownloadsWithMariaDb() = testSyncAndDownload(mariaDb)

    @Test
    fun syncToAPortWhereNothingListensGivesAnError() {
        SqlSyncManager.saveSyncStatus(rule.activity, "earlier", true)
        // Nothing listens on port 1, so the connection is refused.
        SqlSyncManager.saveConfig(rule.activity, mariaDb.copy(port = 1))
        clickIcon("Settings")
        clickAndWaitFor("Sync now", "ERROR: ")
        // The test checks that the earlier saved status was replaced by an empty time and false.
        assertEquals("" to false, SqlSyncManager.loadSyncStatus(rule.activity))
    }
}
