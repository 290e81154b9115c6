/*
 * Decides how a tab id is opened. Ids in standaloneTabIds are launched as their own activity with
 * the toolbar layout, and all other ids stay in the main shell with the default layout.
 * activityClassForTab covers the same fourteen ids as the set and returns null for any other id,
 * so an activity class exists whenever presentationMode reports standalone.
 */
package com.fendalin.captureapp.config

import com.fendalin.captureapp.ui.assetmapper.AssetMapperActivity
import com.fendalin.captureapp.ui.automationhub.AutomationHubActivity
import com.fendalin.captureapp.ui.codelab.CodeLabActivity
import com.fendalin.captureapp.ui.dnsexplorer.DnsExplorerActivity
import com.fendalin.captureapp.ui.ftpclient.FtpClientActivity
import com.fendalin.captureapp.ui.httpclient.HttpClientActivity
import com.fendalin.captureapp.ui.networkprobe.NetworkProbeActivity
import com.fendalin.captureapp.ui.orchestrator.OrchestratorActivity
import com.fendalin.captureapp.ui.qrgen.QrGeneratorActivity
import com.fendalin.captureapp.ui.ssh.SshActivity
import com.fendalin.captureapp.ui.syslog.SyslogActivity
import com.fendalin.captureapp.ui.vault.VaultActivity
import com.fendalin.captureapp.ui.voicememo.VoiceMemoActivity
import com.fendalin.captureapp.ui.workercontrol.WorkerControlActivity

/**
 * Maps FTT tab ids to the standalone activity that opens them, or to the main shell.
 */
object TabLaunchRegistry {

    /** Tab ids that open as a standalone activity rather than inside the main shell. */
    @JvmField
    val standaloneTabIds: Set<String> = setOf(
        "orchestratorTab",
        "workerControlTab",
        "sshTab",
        "httpClientTab",
        "networkProbeTab",
        "qrGeneratorTab",
        "ftpTab",
        "vaultTab",
        "voiceMemoTab",
        "codeLabTab",
        "dnsExplorerTab",
        "syslogTab",
        "assetMapperTab",
        "automationHubTab"
    )

    /**
     * This value equals one member of standaloneTabIds. Being const, it can be used in annotations
     * and when branches.
     */
    const val WORKER_TAB_ID: String = "workerControlTab"

    /**
     * Matching is exact and case-sensitive. An id missing from this when returns null, which
     * callers must treat as "not a standalone activity".
     */
    fun activityClassForTab(tabId: String): Class<*>? {
        return when (tabId) {
            "orchestratorTab" -> OrchestratorActivity::class.java
            "ftpTab" -> FtpClientActivity::class.java
            "vaultTab" -> VaultActivity::class.java
            "codeLabTab" -> CodeLabActivity::class.java
            "httpClientTab" -> HttpClientActivity::class.java
            "automationHubTab" -> AutomationHubActivity::class.java
            "sshTab" -> SshActivity::class.java
            "workerControlTab" -> WorkerControlActivity::class.java
            "syslogTab" -> SyslogActivity::class.java
            "dnsExplorerTab" -> DnsExplorerActivity::class.java
            "voiceMemoTab" -> VoiceMemoActivity::class.java
            "qrGeneratorTab" -> QrGeneratorActivity::class.java
            "networkProbeTab" -> NetworkProbeActivity::class.java
            "assetMapperTab" -> AssetMapperActivity::class.java
            else -> null
        }
    }

    /** Whether a tab opens inside the main shell or as a full standalone activity. */
    enum class TabPresentationMode {
        MAIN_SHELL,
        STANDALONE_FULL_ACTIVITY
    }

    /**
     * Membership is an exact string match: "sshTab" is standalone, but "SshTab" falls back to the
     * main shell.
     */
    fun presentationMode(tabId: String): TabPresentationMode {
        return if (tabId in standaloneTabIds) {
            TabPresentationMode.STANDALONE_FULL_ACTIVITY
        } else {
            TabPresentationMode.MAIN_SHELL
        }
    }

    /** Layout family for a tab; standalone tabs use the toolbar pattern. */
    enum class TabLayoutPreset {
        SHELL_DEFAULT,
        STANDALONE_TOOLBAR,
        STANDALONE_IMMERSIVE,
        SPLIT_HEADER
    }

    /**
     * This tests the same set as presentationMode, so standalone tabs always get
     * STANDALONE_TOOLBAR and shell tabs always get SHELL_DEFAULT.
     */
    fun layoutPresetForTab(tabId: String): TabLayoutPreset {
        return if (tabId in standaloneTabIds) {
            TabLayoutPreset.STANDALONE_TOOLBAR
        } else {
            TabLayoutPreset.SHELL_DEFAULT
        }
    }
}
