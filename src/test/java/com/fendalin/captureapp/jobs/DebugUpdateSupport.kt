package com.fendalin.captureapp.jobs

import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.DeviceApiTokenStore
import com.fendalin.captureapp.debug.update.DebugUpdateControlActivity
import com.fendalin.stubs.fttapi.FttApiStore
import com.fendalin.stubs.fttapi.FttApiStub
import java.io.File
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Debug update test support: the FTT API stand-in with its debug update plan switched on, the device
 * trusting the stand-in's HTTPS certificate (as a user CA), Robolectric's clock and WorkManager.
 */
class DebugUpdateDevice(val api: FttApiStub) {

    val app: Context get() = RuntimeEnvironment.getApplication()
    private val trustedBefore: SSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()

    init {
        freshWorkManager()
        InMemoryAndroidKeyStore.install()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "19a2b3c4d5e6f708")
        pointAt(api)
        HttpsURLConnection.setDefaultSSLSocketFactory(api.https.clientContext().socketFactory)
    }

    /**
     * WorkManager keeps one instance per process (a static); Robolectric gives each test a new
     * application, so an instance left by an earlier test (bound to its application and database)
     * is dropped and the next use starts one for this test's application.
     */
    private fun freshWorkManager() {
        val impl = androidx.work.impl.WorkManagerImpl::class.java
        val current = impl.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.get(null) as androidx.work.impl.WorkManagerImpl?
        if (current != null && current.applicationContext !== app) {
            for (name in listOf("sDefaultInstance", "sDelegatedInstance")) impl.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    fun pointAt(api: FttApiStub) {
        app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit().putString("apk_base_url", api.baseUrl).commit()
    }

    fun close() {
        HttpsURLConnection.setDefaultSSLSocketFactory(trustedBefore)
        InMemoryAndroidKeyStore.uninstall()
    }

    /** The server's debug update plan (debug_update.json) with [changes] applied. */
    fun plan(api: FttApiStub = this.api, changes: JSONObject.() -> Unit) = api.change { obj(FttApiStore.DEBUG_UPDATE).changes() }

    /** Publishes [bytes] as build [versionCode] (the dashboard's upload). */
    fun publish(bytes: ByteArray, versionCode: Int, api: FttApiStub = this.api) = api.change {
        putBuild(JSONObject().put("filename", "ftt-capture-debug-$versionCode.apk").put("version", "1.2.$versionCode").put("version_code", versionCode), bytes)
    }

    /** The app's own package (the build's resource APK: its manifest names com.fendalin.captureapp). */
    fun appApk(): ByteArray = File("target/resources.ap_").readBytes()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits (real time) until [done], idling the main looper; with [clockStepMs] the device's clock
     * also moves on by that much each round, so delayed work (which WorkManager schedules from its
     * own threads, a moment after the enqueue) comes due.
     */
    fun waitFor(what: String, seconds: Long = 20, clockStepMs: Long = 0, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            if (clockStepMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStepMs)) else idle()
        }
        idle()
    }

    /** Waits for [done] while the device's clock runs (delayed work comes due). */
    fun waitWithClock(what: String, done: () -> Boolean) = waitFor(what, clockStepMs = 500, done = done)

    fun waitForDeviceToken() = waitFor("device registration") { DeviceApiTokenStore(app).getToken() != null }

    fun work(name: String): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    /** Waits until the unique work [name] holds one item in [state]. */
    fun waitForWork(name: String, state: WorkInfo.State) = try {
        waitFor("$name $state") { work(name).any { it.state == state } }
    } catch (e: AssertionError) {
        throw AssertionError("${e.message}: ${work(name)} next=${shadowOf(Looper.getMainLooper()).nextScheduledTaskTime} up=${android.os.SystemClock.uptimeMillis()} now=${System.currentTimeMillis()}")
    }

    /** The control screen, opened anew (its state text is built when it opens). */
    fun openControl(): DebugUpdateControlActivity = Robolectric.buildActivity(DebugUpdateControlActivity::class.java).setup().get()

    fun stateText(ctl: DebugUpdateControlActivity): String = ctl.findViewById<TextView>(R.id.debug_update_state_text).text.toString()

    fun reports(): List<JSONObject> = (api.store.read(FttApiStore.DEBUG_REPORTS) as JSONArray).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
}
