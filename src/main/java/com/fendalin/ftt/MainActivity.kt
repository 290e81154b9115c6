/*
 * Sets up the main screen: onCreate runs the tab-shell theme hook before setContentView inflates
 * activity_main, and the companion exposes one fixed set of three tab id strings.
 */
package com.fendalin.ftt

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fendalin.captureapp.R

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FttTabShellTheme.applyNow()
        setContentView(R.layout.activity_main)
    }
    fun fetchAdminConfigAndRestoreUnlock() = Unit
    fun startConfigPolling() = Unit

    companion object {
        val defaultHiddenTabIds: Set<String> = setOf(
            "uiContractShellTab",
            "uiContractFormsTab",
            "uiContractDataTab"
        )
    }
}
