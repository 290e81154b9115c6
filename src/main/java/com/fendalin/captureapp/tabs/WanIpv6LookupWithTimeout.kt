/*
 * Runs the IPv6 lookup with an 8000 ms limit; a timeout or any other exception yields "—".
 */
package com.fendalin.captureapp.tabs

import kotlinx.coroutines.withTimeout

class WanIpv6LookupWithTimeout(private val controller: NetworkTabController) {
    suspend operator fun invoke(): String {
        return try {
            withTimeout(8000) { WanIpv6Lookup(controller).invoke() }
        } catch (e: Exception) {
            "—"
        }
    }
}
