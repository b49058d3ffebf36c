/*
 * One credential, as carried by the JSON file, the SQL table and CSV.
 */
package org.soltelor.password_manager.model

data class PasswordEntry(
    val id: String,
    val url: String,
    val username: String,
    val password: String,
    val comment: String
)
