/*
 * Holds fixed composable lambdas for a settings screen: button labels, dialog text, section
 * headers, dividers, field labels and icons for handling duplicates on import, changing the master
 * password, CSV export and import, and SQL sync configuration. Each lambda is built once, when the
 * object is first used, so every recomposition gets the same instance instead of a new one. The
 * receiver type shows where each piece fits: RowScope for row or button content, LazyItemScope for
 * lazy list items, and none for plain slots such as titles, labels and icons. None of them takes
 * parameters or holds state, and only theme styling varies.
 */
package org.soltelor.password_manager.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * As an object, its lambdas live for the whole process and are shared by every caller.
 */
object `ComposableSingletons$SettingsScreenKt` {

	/**
	 * This label and skipText give the two answers to the question asked in duplicatesText.
	 */
	internal val replaceText: @Composable RowScope.() -> Unit = {
		Text("Replace")
	}

	internal val skipText: @Composable RowScope.() -> Unit = {
		Text("Skip")
	}

	internal val duplicatesTitle: @Composable () -> Unit = {
		Text("Duplicate passwords found")
	}

	/**
	 * The two line breaks leave one blank line between the statement and the question.
	 */
	internal val duplicatesText: @Composable () -> Unit = {
		Text("Some passwords already exist.\n\nReplace existing entries or skip duplicates?")
	}

	internal val settingsTitle: @Composable () -> Unit = {
		Text("Settings")
	}

	/**
	 * "Back" is the content description that accessibility services read out, while the null
	 * description in dropdownArrowIcon marks that arrow as decorative.
	 */
	internal val backIcon: @Composable () -> Unit = {
		Icon(Icons.Default.ArrowBack, "Back")
	}

	/**
	 * The 16.dp top padding separates this header from the content above it.
	 */
	internal val appearanceHeader: @Composable LazyItemScope.() -> Unit = {
		Text(
			"Appearance", 
			modifier=Modifier.padding(top=16.dp), 
			style=MaterialTheme.typography.titleMedium
		)
	}

	/**
	 * This divider, masterPasswordDivider, csvDivider and configurationDivider all draw the same
	 * HorizontalDivider but remain four separate instances.
	 */
	internal val appearanceDivider: @Composable LazyItemScope.() -> Unit = {
		HorizontalDivider()
	}

	internal val newMasterPasswordLabel: @Composable () -> Unit = {
		Text("New Master Password")
	}

	internal val changeMasterPasswordText: @Composable RowScope.() -> Unit = {
		Text("Change Master Password")
	}

	internal val masterPasswordDivider: @Composable LazyItemScope.() -> Unit = {
		HorizontalDivider()
	}

	internal val exportCsvText: @Composable RowScope.() -> Unit = {
		Text("Export Passwords as CSV")
	}

	internal val importCsvText: @Composable RowScope.() -> Unit = {
		Text("Import Passwords from CSV")
	}

	internal val csvDivider: @Composable LazyItemScope.() -> Unit = {
		HorizontalDivider()
	}

	internal val configurationDivider: @Composable LazyItemScope.() -> Unit = {
		HorizontalDivider()
	}

	/**
	 * The title sits 4.dp below the item above it and 4.dp above the description.
	 */
	internal val cloudSqlSyncHeader: @Composable LazyItemScope.() -> Unit = {
		Text(
			"Cloud SQL Sync", 
			modifier=Modifier.padding(top=4.dp), 
			style=MaterialTheme.typography.titleMedium
		)
		Spacer(Modifier.height(4.dp))
		Text(
			"Sync your passwords directly to your own SQL database (MySQL or a local SQLite file).", 
			color=MaterialTheme.colorScheme.onSurfaceVariant, 
			style=MaterialTheme.typography.bodySmall
		)
	}

	internal val databaseTypeLabel: @Composable () -> Unit = {
		Text("Database type")
	}

	internal val dropdownArrowIcon: @Composable () -> Unit = {
		Icon(Icons.Default.KeyboardArrowDown, null)
	}

	internal val hostLabel: @Composable () -> Unit = {
		Text("Host / IP")
	}

	/**
	 * This sample host name is only displayed, and no code here reads it as a default value.
	 */
	internal val hostPlaceholder: @Composable () -> Unit = {
		Text("db.example.com")
	}

	internal val portLabel: @Composable () -> Unit = {
		Text("Port")
	}

	internal val databaseUserLabel: @Composable () -> Unit = {
		Text("Database user")
	}

	internal val databasePasswordLabel: @Composable () -> Unit = {
		Text("Database password")
	}

	internal val saveConfigurationText: @Composable RowScope.() -> Unit = {
		Text("Save configuration")
	}
}
