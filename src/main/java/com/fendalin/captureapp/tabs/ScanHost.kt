package com.fendalin.captureapp.tabs

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicInteger

internal suspend fun scanHost(
    semaphore: Semaphore,
    controller: TestingTabController,
    ip: String,
    found: MutableList<String>,
    scannedCount: AtomicInteger,
    ipList: List<String>
) {
    semaphore.acquire()
    try {
        // An early return still runs the finally block, so a cancelled host still counts toward
        // progress.
        if (!currentCoroutineContext().isActive) return
        if (controller.isHostReachable(ip, 500)) {
            // If reverse lookup fails the name falls back to the IP, which drops the "(hostname)"
            // suffix.
            val hostname = try {
                InetAddress.getByName(ip).canonicalHostName
            } catch (e: Exception) {
                ip
            }
            found.add(ip)
            // Appended before this host counts as scanned, so the summary line always comes last.
            withContext(Dispatchers.Main) {
                controller.networkScanResults?.append("✅ $ip${if (hostname != ip) "  ($hostname)" else ""}\n")
            }
        }
    } finally {
        semaphore.release()
        // Counted in finally so unreachable or failed hosts also advance progress, e.g. 130 of 254
        // gives 51%.
        val sc = scannedCount.incrementAndGet()
        // Update the progress bar every 10 hosts and once at the end
        if (sc % 10 == 0 || sc == ipList.size) {
            // The progress bar is set on the main thread.
            withContext(Dispatchers.Main) {
                controller.networkScanProgressBar?.progress = sc * 100 / ipList.size
            }
        }
    }
}
