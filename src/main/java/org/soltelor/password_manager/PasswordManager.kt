/*
 * Turns a master password into a salted PBKDF2-HMAC-SHA256 hash kept in private shared
 * preferences, with the biometric flag beside it. Settings reads that flag back before each change
 * so the flag is kept.
 */
package org.soltelor.password_manager

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/** Keeps the master password as a salted PBKDF2 hash, never as text, beside the biometric choice. */
class PasswordManager(application: Application) : AndroidViewModel(application) {
    private val prefs = application.getSharedPreferences("master_password", Context.MODE_PRIVATE)

    fun saveMasterPassword(password: String, biometric: Boolean) {
        // A new salt on every save, so saving the same password twice stores a different hash.
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        // 100,000 iterations and a 256-bit key give 32 bytes, which Base64 turns into 44
        // characters; the 16-byte salt becomes 24.
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 100_000, 256)).encoded
        val base64 = Base64.getEncoder()
        // Salt, hash and flag go in one edit, and apply() writes it in the background.
        prefs.edit()
            .putString("salt", base64.encodeToString(salt))
            .putString("hash", base64.encodeToString(hash))
            .putBoolean("biometric", biometric)
            .apply()
    }

    fun isBiometricEnabled(): Boolean = prefs.getBoolean("biometric", false)
}
