/*
 * Starts the app: one activity builds one PasswordRepository and hands it to three Compose
 * destinations, which are the entry list, the add screen and settings. All three read and write
 * the same JSON file through that repository. Navigation moves by route strings, and the list
 * screen opens the other two from its top-bar icons. A change saved on another screen shows once
 * the list is composed again.
 */
package org.soltelor.password_manager

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import org.soltelor.password_manager.data.PasswordRepository
import org.soltelor.password_manager.ui.AddPasswordScreen
import org.soltelor.password_manager.ui.SettingsScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made once per onCreate and captured by every destination, so all screens work on the
        // same file; a new activity instance makes a new repository over that same file.
        val repository = PasswordRepository(this)
        setContent {
            MaterialTheme {
                val navController = rememberNavController()
                // The route strings here must match the ones passed to navigate; "list" starts the
                // back stack, so popping back from add or settings returns to it.
                NavHost(navController, startDestination = "list") {
                    composable("list") { PasswordListScreen(navController, repository) }
                    composable("add") { AddPasswordScreen(navController, repository) }
                    composable("settings") { SettingsScreen(navController, repository) }
                }
            }
        }
    }
}

/** The stored entries, read again each time the list is shown: url and username a row. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PasswordListScreen(navController: NavController, repository: PasswordRepository) {
    // remember keeps the list only while this destination stays in composition; when another
    // screen replaces it the composition ends, and coming back loads the file again.
    val entries = remember { repository.loadPasswords() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Passwords") },
                actions = {
                    IconButton(onClick = { navController.navigate("add") }) { Icon(Icons.Default.Add, "Add") }
                    IconButton(onClick = { navController.navigate("settings") }) { Icon(Icons.Default.Settings, "Settings") }
                }
            )
        }
    ) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            // Rows carry no key, so Compose matches them to entries by position.
            items(entries) { entry ->
                ListItem(headlineContent = { Text(entry.url) }, supportingContent = { Text(entry.username) })
            }
        }
    }
}
