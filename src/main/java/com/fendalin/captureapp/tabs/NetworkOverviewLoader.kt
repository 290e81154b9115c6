/*
 * Fetches the public IPv4 and IPv6 addresses concurrently on the IO dispatcher and returns them as
 * a pair with IPv4 first.
 */
package com.fendalin.captureapp.tabs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class NetworkOverviewLoader(private val controller: NetworkTabController) {
    suspend operator fun invoke(scope: CoroutineScope): Pair<String, String> {
        // Both lookups start before either await, so the total wait is about the slower lookup
        // rather than the sum of both.
        val wanIPv4Deferred = scope.async(Dispatchers.IO) { controller.fetchPublicIp() }
        val wanIPv6Deferred = scope.async(Dispatchers.IO) { WanIpv6LookupWithTimeout(controller).invoke() }

        // Both lookups catch their own failures and timeouts and yield the placeholder "—".
        val wanIPv4 = wanIPv4Deferred.await()
        val wanIPv6 = wanIPv6Deferred.await()
        return wanIPv4 to wanIPv6
    }
}
