/*
 * Renders a settings form that keeps a new master password and a biometric-unlock choice in local
 * Compose state, and hands both to the PasswordManager only when the save button is pressed. The
 * form state lives in this composable rather than the view model, so unsaved edits are lost once
 * the screen leaves composition.
 */
package org.soltelor.password_manager

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The default viewModel() resolves the PasswordManager scoped to the current ViewModelStoreOwner,
 * so callers may pass one explicitly instead, for example in previews or tests.
 */
@Composable
fun SettingsScreen(
    passwordManager: PasswordManager = viewModel()
) {
    var newMaster by remember { mutableStateOf("") }
    // Read once on first composition, so later changes inside the manager do not refresh the
    // checkbox while this screen stays composed.
    var biometric by remember { mutableStateOf(passwordManager.isBiometricEnabled()) }

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text( "Einstellungen",
            style = MaterialTheme.typography.bodyLarge)

               Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = newMaster,
            onValueChange = { newMaster = it },
            label = { Text("Neues Master-Passwort") }
        )
        Spacer(Modifier.height(16.dp))
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(
                checked = biometric,
                onCheckedChange = { biometric = it }
            )
            Text("Biometrische Entsperrung")
        }
        Spacer(Modifier.height(24.dp))
        // An empty entry keeps the current master password
        Button(onClick = {
            if (newMaster.isNotEmpty()) {
                // Both values are saved together, so toggling the checkbox while the field is
                // empty saves nothing.
                passwordManager.saveMasterPassword(newMaster, biometric)
            }
        }) {
            Text("Speichern")
        }
    }
}
