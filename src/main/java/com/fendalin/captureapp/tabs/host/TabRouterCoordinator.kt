/*
 * Opens dashboard tools for the main activity, either as a card in the main shell or as a separate
 * activity. Access to the host's views, server config, logging and the presentation resolver goes
 * through Callbacks. presentStandaloneToolForShellOrLaunch asks the resolver for the tab's
 * presentation. For MAIN_SHELL it records the item in boundToolItem, binds the card and shows the
 * shell host view. Otherwise it goes through launchStandaloneToolActivity, which builds the intent
 * with TabStandaloneToolLauncher, starts the activity and logs the open. When a launch fails, a
 * toast is shown.
 */
package com.fendalin.captureapp.tabs.host

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fendalin.captureapp.R
import com.fendalin.captureapp.config.FttConfigApiClient.TabConfigItem
import com.fendalin.captureapp.config.TabLaunchRegistry
import com.fendalin.captureapp.console.AppLogger

/**
 * MainActivity-side orchestration: tool opens either embed a card on [Callbacks.toolShellHostContent]
 * ([ResolvedTabPresentation.MAIN_SHELL]) or launch a dedicated [android.app.Activity]
 * ([ResolvedTabPresentation.STANDALONE_ACTIVITY]).
 */
class TabRouterCoordinator(
    private val activity: AppCompatActivity,
    private val callbacks: Callbacks,
) {

    /**
     * Host hooks supplied by the activity. bindToolShellCard is called before showMainShellTab, so
     * the card is already filled when the host view is shown.
     */
    interface Callbacks {
        fun workerControlApiBaseFromServer(): String

        fun toolShellHostContent(): View

        fun showMainShellTab(view: View)

        fun bindToolShellCard(item: TabConfigItem)

        fun presentationResolver(): TabPresentationResolver

        fun sendLog(
            msg: String,
            level: String,
        )
    }

    /**
     * Holds the last item shown in the main shell. It changes only when the MAIN_SHELL path is
     * taken and is never cleared here.
     */
    var boundToolItem: TabConfigItem? = null
        private set

    /**
     * Returns true only if the intent was built and startActivity did not throw. Tabs outside
     * standaloneTabIds, a null intent and a failed start all return false, and no toast is shown
     * here.
     */
    fun launchStandaloneToolActivity(
        item: TabConfigItem,
        applyExtras: ((Intent) -> Unit)? = null,
    ): Boolean {
        if (item.id !in TabLaunchRegistry.standaloneTabIds) return false
        val intent =
            TabStandaloneToolLauncher.buildIntent(
                activity,
                item,
                callbacks.workerControlApiBaseFromServer(),
                applyExtras,
            ) ?: run {
                Log.w(TAG, "launchStandaloneToolActivity: missing intent for ${item.id}")
                return false
            }
        return try {
            activity.startActivity(intent)
            // The log is sent only after the activity has started, so failed launches are not
            // reported as opened.
            callbacks.sendLog(logMessageForToolOpen(item), "info")
            true
        } catch (ex: Exception) {
            Log.e(TAG, "launchStandaloneToolActivity: ${ex.message}", ex)
            AppLogger.error(TAG, "launchStandaloneToolActivity: ${ex.message}")
            false
        }
    }

    /**
     * Returns false only for tabs outside standaloneTabIds, so the caller can route those
     * elsewhere. For every other tab it returns true, even if the launch failed, because the user
     * has already seen a toast.
     */
    fun presentStandaloneToolForShellOrLaunch(item: TabConfigItem): Boolean {
        if (item.id !in TabLaunchRegistry.standaloneTabIds) return false
        // Resolution happens on each call, so a change to settings applies the next time a tool is
        // opened.
        if (callbacks.presentationResolver().resolveForTab(item.id) == ResolvedTabPresentation.MAIN_SHELL) {
            boundToolItem = item
            callbacks.bindToolShellCard(item)
            callbacks.showMainShellTab(callbacks.toolShellHostContent())
            return true
        }
        try {
            if (!launchStandaloneToolActivity(item)) {
                // The toast names the tab id. The fallback toasts below show the exception message
                // instead.
                Toast.makeText(
                    activity,
                    activity.getString(R.string.error_could_not_switch_tab, item.id),
                    Toast.LENGTH_LONG,
                ).show()
            }
        } catch (ex: Exception) {
            Log.e(TAG, "presentStandaloneToolForShellOrLaunch: ${ex.message}", ex)
            AppLogger.error(TAG, "presentStandaloneToolForShellOrLaunch: ${ex.message}")
            // Fallback - try to launch anyway if presentation failed.
            try {
                // A second launch attempt, run only if the first try block threw. That can happen
                // in the toast or string lookup, since launchStandaloneToolActivity catches its
                // own exceptions.
                if (!launchStandaloneToolActivity(item)) {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.error_could_not_switch_tab, ex.message ?: ""),
                        Toast.LENGTH_LONG,
                    ).show()
                }
            } catch (ex2: Exception) {
                Log.e(TAG, "presentStandaloneTool fallback launch: ${ex2.message}", ex2)
                Toast.makeText(
                    activity,
                    activity.getString(R.string.error_could_not_switch_tab, ex2.message ?: ""),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
        return true
    }

    /**
     * Known ids get fixed display names, for example "sshTab" gives "Opened SSH Terminal". Any
     * other id uses its label, so label "Foo" gives "Opened Foo".
     */
    private fun logMessageForToolOpen(item: TabConfigItem): String {
        return when (item.id) {
            "orchestratorTab" -> "Opened Orchestrator"
            "ftpTab" -> "Opened FTP Client"
            "vaultTab" -> "Opened Field Vault"
            "codeLabTab" -> "Opened Code Lab"
            "httpClientTab" -> "Opened HTTP Client"
            "automationHubTab" -> "Opened Automation Hub"
            "sshTab" -> "Opened SSH Terminal"
            "workerControlTab" -> "Opened Worker Control"
            "webhookTab" -> "Opened Webhook Capture"
            "syslogTab" -> "Opened Syslog"
            "dnsExplorerTab" -> "Opened DNS Explorer"
            "voiceMemoTab" -> "Opened Voice Memo"
            "qrGeneratorTab" -> "Opened QR Generator"
            "networkProbeTab" -> "Opened Network Probe"
            "assetMapperTab" -> "Opened Asset Mapper"
            else -> "Opened ${item.label}"
        }
    }

    companion object {
        private const val TAG = "TabRouterCoordinator"
    }
}
