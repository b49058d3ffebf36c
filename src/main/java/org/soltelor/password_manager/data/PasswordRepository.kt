/*
 * Reads and rewrites the whole entry list as one JSON array. There is no per-entry update, so
 * callers load the list, change it and save all of it back.
 */
package org.soltelor.password_manager.data

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.soltelor.password_manager.model.PasswordEntry

/** Keeps the entries on the device, as a JSON array in a file of the app's private storage. */
class PasswordRepository(context: Context) {
    private val file = File(context.filesDir, "passwords.json")

    fun loadPasswords(): List<PasswordEntry> {
        // No file yet, as on first start, reads as an empty list.
        if (!file.exists()) return emptyList()
        val array = JSONArray(file.readText())
        return List(array.length()) { i ->
            val o = array.getJSONObject(i)
            // getString throws a JSONException if an object lacks any of the five keys.
            PasswordEntry(o.getString("id"), o.getString("url"), o.getString("username"), o.getString("password"), o.getString("comment"))
        }
    }

    fun saveLocal(entries: List<PasswordEntry>) {
        val array = JSONArray()
        for (e in entries) {
            array.put(JSONObject().put("id", e.id).put("url", e.url).put("username", e.username).put("password", e.password).put("comment", e.comment))
        }
        // Replaces the file's whole content with the given list.
        file.writeText(array.toString())
    }
}
