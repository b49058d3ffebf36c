/*
 * Shows a form for a new password entry and stores it when the check icon is tapped. Field text
 * lives in remembered Compose state and is read only by the save handler. That handler requires
 * URL, username and password, appends the entry to the stored list and saves it locally. If the
 * sync config has autoSync on, it then starts a background sync of the same list. Finally it
 * leaves the screen.
 */
package org.soltelor.password_manager.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import org.soltelor.password_manager.R
import org.soltelor.password_manager.data.PasswordRepository
import org.soltelor.password_manager.data.SqlSyncManager
import org.soltelor.password_manager.model.PasswordEntry

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddPasswordScreen(navController: NavController, repository: PasswordRepository) {
    val context = LocalContext.current
    // The cast throws unless the hosting context is a ComponentActivity. Because the scope belongs
    // to the activity, a sync launched here keeps running after this screen is popped and is
    // cancelled only when the activity is destroyed.
    val scope = (context as ComponentActivity).lifecycleScope
    // remember keeps a single SqlSyncManager across recompositions instead of building one on
    // every redraw.
    val syncManager = remember { SqlSyncManager(context) }
    // Plain remember does not survive activity recreation, so typed text is lost on a
    // configuration change.
    var url by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var comment by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Add Password") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, "Back")
                    }
                },
                actions = {
                    IconButton(onClick = {
                        if (url.isNotBlank() && username.isNotBlank() && password.isNotBlank()) {
                            // The id is the URL itself, so entries for the same URL end up with
                            // the same id.
                            val newEntry = PasswordEntry(
                                id = url,
                                url = url,
                                username = username,
                                password = password,
                                comment = comment
                            )
                            // The list is reloaded at save time and the new entry is appended
                            // without checking for an existing id.
                            val current = repository.loadPasswords().toMutableList()
                            current.add(newEntry)
                            repository.saveLocal(current)

                            // The config is read on every save, so a change to autoSync applies to
                            // the next save without a restart.
                            val config = SqlSyncManager.loadConfig(context)
                            if (config.autoSync) {
                                scope.launch {
                                    // Sync receives the same list that was just saved locally, so
                                    // local storage and the sync target get identical contents.
                                    syncManager.sync(config, current)
                                }
                            }
                            // Navigation does not wait for the sync coroutine, so the screen
                            // closes while the sync may still be running.
                            navController.popBackStack()
                        }
                    }) {
                        Icon(Icons.Default.Check, "Save")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .padding(16.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            OutlinedTextField(
                value = url,
                onValueChange = { url = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("URL") }
            )

            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Username") }
            )

            // The password is masked by default, and the trailing icon toggles passwordVisible to
            // show or hide it.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Password") },
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                trailingIcon = {
                    val icon = if (passwordVisible) 
                        R.drawable.visibility 
                    else 
                        R.drawable.visibilityoff
                    IconButton(onClick = { passwordVisible = !passwordVisible }) {
                         // The icon reflects the current state, while the description names the
                         // action a tap will perform.
                         Icon(
                            painter = painterResource(icon),
                            contentDescription = if (passwordVisible) "Hide password" else "Show password"
                        )
                    }
                }
            )

            // maxLines caps the field's visible height at four lines. It does not limit how much
            // text can be entered.
            OutlinedTextField(
                value = comment,
                onValueChange = { comment = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Comment") },
                maxLines = 4
            )
        }
    }
}
