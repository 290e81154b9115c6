/*
 * Starts one IO coroutine per address and waits for all of them, while the semaphore limits how
 * many probe at once.
 */
package com.fendalin.captureapp.tabs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import java.util.concurrent.atomic.AtomicInteger

internal suspend fun scanAllHosts(
    ipList: List<String>,
    semaphore: Semaphore,
    controller: TestingTabController,
    found: MutableList<String>,
    scannedCount: AtomicInteger
) {
    // If any host job fails, the others are cancelled and the error is rethrown here.
    coroutineScope {
        ipList.map { ip ->
            async(Dispatchers.IO) { scanHost(semaphore, controller, ip, found, scannedCount, ipList) }
        }.awaitAll()
    }
}
