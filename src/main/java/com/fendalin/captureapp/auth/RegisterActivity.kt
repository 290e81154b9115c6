/*
 * A tap on submit trims the name and e-mail, checks the form with validate, and shows the first
 * error locally without any network call. A valid form disables the button, reads the API base URL
 * and device id on the main thread, and runs submit on the IO dispatcher. The resulting pair comes
 * back on the main thread, where it re-enables the button and shows the message. validate and
 * submit live in the companion and touch no Activity state, so they work without a screen.
 */
package com.fendalin.captureapp.auth

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fendalin.captureapp.config.FttApiBase
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ActivityRegisterBinding
import com.fendalin.captureapp.settings.DeviceIdProvider
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Sign-up screen opened from the Settings and Admin tabs: sends name, e-mail and password to the
 * FTT API and shows the server's answer. It stores nothing and unlocks nothing; access still comes
 * from an admin token.
 */
class RegisterActivity : FttThemedAppCompatActivity() {

    companion object {
        private const val TAG = "RegisterActivity"

        /** Returns an error text for the form, or null when it can be sent. */
        internal fun validate(name: String, email: String, password: String): String? = when {
            name.isBlank() -> "Enter your name"
            email.isBlank() || !email.contains('@') -> "Enter a valid e-mail address"
            password.isEmpty() -> "Enter a password"
            else -> null
        }

        /**
         * POSTs the form as JSON to [baseUrl]/register.php. Returns (ok, message): ok needs a 2xx
         * status and "success": true; message is the server's message or the HTTP error.
         */
        internal fun submit(baseUrl: String, name: String, email: String, password: String, deviceId: String): Pair<Boolean, String> {
            // The connection is declared outside try so that finally can disconnect it even when a
            // later step throws.
            var conn: HttpURLConnection? = null
            return try {
                conn = URL("${baseUrl.trimEnd('/')}/register.php").openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                // The connect and read timeouts are each 15 seconds, so a dead server fails within
                // about that time per phase.
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.doOutput = true
                val payload = JSONObject()
                    .put("name", name)
                    .put("email", email)
                    .put("password", password)
                    .put("device_id", deviceId)
                // use closes the output stream after the UTF-8 bytes are written, and the request
                // is sent before responseCode is read.
                conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
                val status = conn.responseCode
                // Non-2xx answers are read from the error stream, and a null stream gives an empty
                // body.
                val body = (if (status in 200..299) conn.inputStream else conn.errorStream)
                    ?.bufferedReader()?.use { it.readText() }.orEmpty()
                // A body that is not JSON gives a null json, which makes ok false.
                val json = try { JSONObject(body) } catch (_: Exception) { null }
                val message = json?.optString("message", "").orEmpty()
                // For example, a 200 with {"success":false,"message":"Email taken"} gives (false,
                // "Email taken"), while a 500 with an HTML body gives (false, "Registration failed
                // (HTTP 500)").
                val ok = status in 200..299 && json?.optBoolean("success", false) == true
                ok to message.ifBlank { if (ok) "Account created" else "Registration failed (HTTP $status)" }
            } catch (e: Exception) {
                Log.e(TAG, "submit: ${e.message}", e)
                // Network and I/O exceptions become a failed pair carrying the exception message,
                // so the caller never sees a throw.
                false to "Error: ${e.message}"
            } finally {
                conn?.disconnect()
            }
        }
    }

    private lateinit var binding: ActivityRegisterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Sign up"

        binding.registerCancel.setOnClickListener { finish() }
        binding.registerSubmit.setOnClickListener {
            val name = binding.registerName.text.toString().trim()
            val email = binding.registerEmail.text.toString().trim()
            // The password is not trimmed, so leading and trailing spaces are sent as typed.
            val password = binding.registerPassword.text.toString()
            val error = validate(name, email, password)
            if (error != null) {
                binding.registerStatus.text = error
                return@setOnClickListener
            }
            // Disabled while the request runs so a second tap cannot send the form twice.
            binding.registerSubmit.isEnabled = false
            binding.registerStatus.text = "Sending…"
            // Both values are read on the main thread before the coroutine starts, and only plain
            // strings reach the IO work.
            val baseUrl = FttApiBase.getApiBaseUrl(this)
            val deviceId = DeviceIdProvider.getDeviceId(this)
            lifecycleScope.launch {
                // lifecycleScope cancels the coroutine when the Activity is destroyed, so the UI
                // updates below do not run on a dead screen.
                val (ok, message) = withContext(Dispatchers.IO) { submit(baseUrl, name, email, password, deviceId) }
                binding.registerSubmit.isEnabled = true
                binding.registerStatus.text = message
                if (ok) {
                    // Only the password is cleared on success, and the name and e-mail stay in
                    // their fields.
                    binding.registerPassword.text.clear()
                    AppLogger.info(TAG, "Registration sent for $email")
                } else {
                    AppLogger.warn(TAG, "Registration failed: $message")
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
