// Not SettingsScreen.kt, whose composable singletons would clash with ComposableSingletonsSettingsScreenKt.kt.
package org.soltelor.password_manager.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import org.soltelor.password_manager.PasswordManager
import org.soltelor.password_manager.data.DatabaseType
import org.soltelor.password_manager.data.PasswordRepository
import org.soltelor.password_manager.data.SqlSyncConfig
import org.soltelor.password_manager.data.SqlSyncManager
import org.soltelor.password_manager.model.PasswordEntry

/**
 * Shows the master-password change, CSV export and import, and the SQL sync form. The form fields
 * start from the config and sync status read once when the screen enters composition. Edits live
 * only in local state until Save configuration stores them. The test, sync and download buttons
 * use config(), which is built from the current fields even when they are unsaved. Imports whose
 * ids clash with stored entries go into duplicates and wait for the dialog's answer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    navController: NavController,
    repository: PasswordRepository,
    passwordManager: PasswordManager = viewModel()
) = with(`ComposableSingletons$SettingsScreenKt`) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One manager per composition of this screen; it holds only the context.
    val syncManager = remember { SqlSyncManager(context) }
    // Read once per opening, so leaving and reopening settings reads the saved config again.
    val saved = remember { SqlSyncManager.loadConfig(context) }
    val status = remember { SqlSyncManager.loadSyncStatus(context) }
    var newMaster by remember { mutableStateOf("") }
    var type by remember { mutableStateOf(saved.type) }
    var typeMenuOpen by remember { mutableStateOf(false) }
    var host by remember { mutableStateOf(saved.host) }
    var port by remember { mutableStateOf(saved.port.toString()) }
    var user by remember { mutableStateOf(saved.user) }
    var dbPassword by remember { mutableStateOf(saved.password) }
    var autoSync by remember { mutableStateOf(saved.autoSync) }
    // Kept as MutableState objects, not delegated vars, because RunButton and the run functions
    // are handed the state objects themselves rather than their current values.
    val isTesting = remember { mutableStateOf(false) }
    val isSyncing = remember { mutableStateOf(false) }
    val isDownloading = remember { mutableStateOf(false) }
    // Seeded from the saved status; the bottom row reads these two.
    val lastSyncAt = remember { mutableStateOf(status.first) }
    val lastSyncOk = remember { mutableStateOf(status.second) }
    val syncFeedback = remember { mutableStateOf("") }
    // Imported entries that wait for the Replace or Skip answer.
    var duplicates by remember { mutableStateOf<List<PasswordEntry>?>(null) }
    // Built at the moment of the call from the current fields; a port that isn't a whole number,
    // such as "33a6" or an empty field, becomes 0.
    fun config() = SqlSyncConfig(type, host, port.toIntOrNull() ?: 0, user, dbPassword, autoSync)

    /** Runs [work] in the screen's scope, disabled while [busy] is set. */
    @Composable
    fun RunButton(label: String, busy: MutableState<Boolean>, work: suspend () -> Unit) =
        Button(onClick = { busy.value = true; scope.launch { work() } }, enabled = !busy.value) { Text(label) }

    // A cancelled picker gives a null uri, and then nothing is written.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) {
            // The file is read at the moment of export, so entries saved since the screen opened
            // are included, and use closes the writer.
            context.contentResolver.openOutputStream(uri)?.bufferedWriter()?.use { it.write(toCsv(repository.loadPasswords())) }
        }
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val text = uri?.let { context.contentResolver.openInputStream(it)?.bufferedReader()?.use { r -> r.readText() } }
        // A null uri or a stream that can't be opened leaves text null, and nothing changes.
        if (text != null) {
            // drop(1) removes the header row, and rows with fewer than three fields are skipped.
            // The url doubles as the id, so the row a.example,ann,pw becomes entry a.example with
            // an empty comment.
            val imported = parseCsv(text).drop(1).filter { it.size >= 3 }
                .map { PasswordEntry(it[0], it[0], it[1], it[2], it.getOrElse(3) { "" }) }
            val stored = repository.loadPasswords()
            // A single clash holds back the whole import for the dialog; with none, the rows are
            // appended and saved at once.
            if (imported.any { new -> stored.any { it.id == new.id } }) duplicates = imported
            else repository.saveLocal(stored + imported)
        }
    }

    duplicates?.let { imported ->
        fun finish(replace: Boolean) {
            // Reloads the file instead of reusing the list seen at import time, so the merge is
            // made against what is stored now.
            val stored = repository.loadPasswords()
            // With stored [a (older)] and imported [a, b], Replace drops the old a and gives [a,
            // b]. Skip keeps the old a and adds b, giving [a (older), b].
            repository.saveLocal(
                if (replace) stored.filter { old -> imported.none { it.id == old.id } } + imported
                else stored + imported.filter { new -> stored.none { it.id == new.id } }
            )
            // Clearing the pending list closes the dialog; dismissing it another way also clears
            // it and saves nothing.
            duplicates = null
        }
        AlertDialog(
            onDismissRequest = { duplicates = null },
            confirmButton = { TextButton(onClick = { finish(true) }, content = replaceText) },
            dismissButton = { TextButton(onClick = { finish(false) }, content = skipText) },
            title = duplicatesTitle,
            text = duplicatesText
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = settingsTitle,
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }, content = backIcon) }
            )
        }
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                // Masked while typing; the text stays only in this state until the button below
                // hashes it.
                OutlinedTextField(
                    newMaster, { newMaster = it }, Modifier.fillMaxWidth(),
                    label = newMasterPasswordLabel, visualTransformation = PasswordVisualTransformation()
                )
            }
            item {
                // An empty entry keeps the current master password, and the stored biometric choice stays.
                Button(onClick = {
                    if (newMaster.isNotEmpty()) {
                        passwordManager.saveMasterPassword(newMaster, passwordManager.isBiometricEnabled())
                        // Clearing the field means a second tap with nothing typed saves nothing.
                        newMaster = ""
                    }
                }, content = changeMasterPasswordText)
            }
            item(content = masterPasswordDivider)
            // The string is only the file name the picker suggests.
            item { Button(onClick = { exportLauncher.launch("passwords.csv") }, content = exportCsvText) }
            item { Button(onClick = { importLauncher.launch(arrayOf("text/*")) }, content = importCsvText) }
            item(content = csvDivider)
            item(content = cloudSqlSyncHeader)
            item {
                // The read-only field opens the menu. Picking an entry sets type and closes the
                // menu, and the other fields keep what was typed.
                ExposedDropdownMenuBox(typeMenuOpen, { typeMenuOpen = it }) {
                    OutlinedTextField(
                        type.name, {}, Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(), readOnly = true,
                        label = databaseTypeLabel, trailingIcon = dropdownArrowIcon
                    )
                    ExposedDropdownMenu(typeMenuOpen, { typeMenuOpen = false }) {
                        // Lists every DatabaseType, so a new constant shows up here with no
                        // change.
                        for (t in DatabaseType.entries) {
                            DropdownMenuItem(text = { Text(t.name) }, onClick = { type = t; typeMenuOpen = false })
                        }
                    }
                }
            }
            item {
                OutlinedTextField(
                    host, { host = it }, Modifier.fillMaxWidth(), singleLine = true,
                    label = hostLabel, placeholder = hostPlaceholder
                )
            }
            item {
                // Kept as text so any typing is accepted; config() converts it.
                OutlinedTextField(port, { port = it }, Modifier.fillMaxWidth(), singleLine = true, label = portLabel)
            }
            item {
                OutlinedTextField(user, { user = it }, Modifier.fillMaxWidth(), singleLine = true, label = databaseUserLabel)
            }
            item {
                OutlinedTextField(
                    dbPassword, { dbPassword = it }, Modifier.fillMaxWidth(), singleLine = true,
                    label = databasePasswordLabel, visualTransformation = PasswordVisualTransformation()
                )
            }
            item {
                // The switch changes only local state until Save configuration stores it with the
                // rest.
                ListItem(headlineContent = { Text("Auto-sync on save") }, trailingContent = { Switch(autoSync, { autoSync = it }) })
            }
            // Stores exactly what config() returns, so a port that can't be parsed is saved as 0.
            item { Button(onClick = { SqlSyncManager.saveConfig(context, config()) }, content = saveConfigurationText) }
            item(content = configurationDivider)
            // Each run button has its own busy flag, so a test can run while a sync is in
            // progress, but not two tests at once.
            item { RunButton("Test connection", isTesting) { runConnectionTest(syncManager, config(), isTesting, syncFeedback) } }
            item {
                RunButton("Sync now", isSyncing) {
                    runSync(repository, syncManager, config(), context, isSyncing, lastSyncAt, lastSyncOk, syncFeedback)
                }
            }
            item {
                RunButton("Download from database", isDownloading) {
                    runDownload(repository, syncManager, config(), context, lastSyncAt, lastSyncOk, syncFeedback, isDownloading)
                }
            }
            item {
                Text(syncFeedback.value)
                // An empty time means no sync has been recorded yet, so the line is hidden.
                if (lastSyncAt.value.isNotEmpty()) {
                    Text("Last sync: ${lastSyncAt.value} (${if (lastSyncOk.value) "OK" else "failed"})")
                }
            }
        }
    }
}

/** One row an entry under a header; every field quoted, its quotes doubled. */
private fun toCsv(entries: List<PasswordEntry>): String = buildString {
    // The header names four columns and no id; import takes the id from the url again.
    append("url,username,password,comment\n")
    for (e in entries) {
        // Every field is quoted so commas and line breaks stay inside it, and quotes are doubled:
        // p,w"1 becomes "p,w""1".
        append(listOf(e.url, e.username, e.password, e.comment).joinToString(",") { "\"" + it.replace("\"", "\"\"") + "\"" })
        append('\n')
    }
}

/** The rows of a CSV text; a quoted field may hold commas, line breaks and doubled quotes. */
private fun parseCsv(text: String): List<List<String>> {
    val rows = mutableListOf<List<String>>()
    var row = mutableListOf<String>()
    val field = StringBuilder()
    // True between an opening quote and its closing one; commas and newlines in that span are kept
    // as text.
    var quoted = false
    // For "p,w""1", the first quote opens, and p, the comma and w are kept. The next quote closes,
    // and the one right after reopens and appends a quote. Then 1 is kept and the last quote
    // closes, giving p,w"1.
    text.forEachIndexed { i, c ->
        when {
            // A quote that reopens right after a closing one is a doubled quote: it stands for itself.
            c == '"' -> { quoted = !quoted; if (quoted && text.getOrNull(i - 1) == c) field.append(c) }
            quoted -> field.append(c)
            // Outside quotes a comma ends the field; quote marks themselves are never stored.
            c == ',' -> { row += field.toString(); field.clear() }
            // A newline outside quotes ends both the field and the row.
            c == '\n' -> { row += field.toString(); field.clear(); rows += row; row = mutableListOf() }
            // Carriage returns outside quotes are dropped, so CRLF files parse like LF ones.
            c != '\r' -> field.append(c)
        }
    }
    // Text without a final newline leaves its last row open: for "a,b" the row is [a] and the
    // field is b, and this adds [a, b]. After a final newline both are empty and nothing is added.
    if (field.isNotEmpty() || row.isNotEmpty()) rows += row + field.toString()
    return rows
}
