package com.fendalin.captureapp.tabs

import androidx.appcompat.app.AppCompatActivity
import com.fendalin.captureapp.host.AppHost
import java.lang.reflect.Proxy

/**
 * An [AppHost] for controller tests: the activity and context come from [activity], permissions
 * from the activity's grants, requested permissions, opened links and log lines are recorded, and every other
 * member does nothing.
 */
class TestHost(val activity: AppCompatActivity) {
    val logs = mutableListOf<String>()
    val requestedPermissions = mutableListOf<String>()
    val crashes = mutableListOf<Exception>()
    val opened = mutableListOf<Pair<String, String>>()
    var apiBaseUrl = "http://127.0.0.1:1/api"

    val host: AppHost = Proxy.newProxyInstance(AppHost::class.java.classLoader, arrayOf(AppHost::class.java)) { _, method, args ->
        when (method.name) {
            "getActivity" -> activity
            "getAppContext" -> activity.applicationContext
            "getApiBaseUrl" -> apiBaseUrl
            "openExternalUri" -> { opened.add(args!![0] as String to args[1] as String); null }
            "hasPermission" -> activity.checkSelfPermission(args!![0] as String) == android.content.pm.PackageManager.PERMISSION_GRANTED
            "requestPermission" -> { requestedPermissions.add(args!![0] as String); null }
            "sendLog" -> { logs.add(args!![0] as String); null }
            "showCrashScreen" -> { crashes.add(args!![0] as Exception); null }
            "toString" -> "TestHost"
            "hashCode" -> 0
            "equals" -> false
            else -> when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                else -> null
            }
        }
    } as AppHost
}
