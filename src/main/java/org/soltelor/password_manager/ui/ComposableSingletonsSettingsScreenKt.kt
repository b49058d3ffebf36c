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
 * Every lambda here captures no state, so each is built once and the same instance is reused on
 * every recomposition instead of being reallocated.
 */
object `ComposableSingletons$SettingsScreenKt` {

	internal val `lambda$715487848`: @Composable RowScope.() -> Unit = {
		Text("Replace")
	}

	internal val `lambda$8891242`: @Composable RowScope.() -> Unit = {
		Text("Skip")
	}

	internal val `lambda$-956902801`: @Composable () -> Unit = {
		Text("Duplicate passwords found")
	}

	/**
	 * The blank line separates the notice from the question.
	 */
	internal val `lambda$837282544`: @Composable () -> Unit = {
		Text("Some passwords already exist.\n\nReplace existing entries or skip duplicates?")
	}

	internal val `lambda$-1324249378`: @Composable () -> Unit = {
		Text("Settings")
	}

	/**
	 * "Back" is what screen readers announce, because the icon has no visible text.
	 */
	internal val `lambda$487617597`: @Composable () -> Unit = {
		Icon(Icons.Default.ArrowBack, "Back")
	}

	/**
	 * The 16.dp top padding separates this heading from the item above it.
	 */
	internal val `lambda$-746709884`: @Composable LazyItemScope.() -> Unit = {
		val titleMedium = MaterialTheme.typography.titleMedium
		Text(
			"Appearance", 
			modifier=Modifier.padding(top=16.dp), 
			style=titleMedium
		)
	}

	internal val `lambda$1889433343`: @Composable LazyItemScope.() -> Unit = {
		HorizontalDivider()
	}

	internal val `lambda$-1623704230`: @Composable () -> Unit = {
		Text("New Master Password")
	}

	internal val `lambda$-1893126543`: @Composable RowScope.() -> Unit = {
		Text("Change Master Password")
	}

	internal val `lambda$-63253438`: @Composable LazyItemScope.() -> Unit = {
		HorizontalDivider()
	}

	internal val `lambda$-1763261965`: @Composable RowScope.() -> Unit = {
		Text("Export Passwords as CSV")
	}

	internal val `lambda$-936992051`: @Composable RowScope.() -> Unit = {
		Text("Import Passwords from CSV")
	}

	internal val `lambda$-1993469314`: @Composable LazyItemScope.() -> Unit = {
		HorizontalDivider()
	}

	internal val `lambda$929794765`: @Composable LazyItemScope.() -> Unit = {
		HorizontalDivider()
	}

	/**
	 * One 4.dp value sets both the gap above the title and the spacer height, so the title sits
	 * 4.dp below the item above it and 4.dp above the description.
	 */
	internal val `lambda$218946623`: @Composable LazyItemScope.() -> Unit = {
		val titleMedium = MaterialTheme.typography.titleMedium
		val modifier = Modifier
		val f = 4f
		Text(
			"Cloud SQL Sync", 
			modifier=modifier.padding(top=f.dp), 
			style=titleMedium
		)
		Spacer(Modifier.height(f.dp))
		val bodySmall = MaterialTheme.typography.bodySmall
		Text(
			"Sync your passwords directly to your own SQL database (MySQL or a local SQLite file).", 
			color=MaterialTheme.colorScheme.onSurfaceVariant, 
			style=bodySmall
		)
	}

	internal val `lambda$391730128`: @Composable () -> Unit = {
		Text("Database type")
	}

	/**
	 * A null content description marks the arrow as decorative, so screen readers skip it.
	 */
	internal val `lambda$-1370656685`: @Composable () -> Unit = {
		Icon(Icons.Default.KeyboardArrowDown, null)
	}

	internal val `lambda$367087253`: @Composable () -> Unit = {
		Text("Host / IP")
	}

	internal val `lambda$1864533364`: @Composable () -> Unit = {
		Text("db.example.com")
	}

	internal val `lambda$-1752844404`: @Composable () -> Unit = {
		Text("Port")
	}

	internal val `lambda$-1013716622`: @Composable () -> Unit = {
		Text("Database user")
	}

	internal val `lambda$404489193`: @Composable () -> Unit = {
		Text("Database password")
	}

	internal val `lambda$-547398317`: @Composable RowScope.() -> Unit = {
		Text("Save configuration")
	}
}
