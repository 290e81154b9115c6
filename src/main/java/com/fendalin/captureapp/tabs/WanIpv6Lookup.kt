/*
 * Looks up the public IPv6 address by handing getWANIP an IPv6-only address-lookup endpoint.
 */
package com.fendalin.captureapp.tabs

class WanIpv6Lookup(private val controller: NetworkTabController) {
    suspend operator fun invoke(): String =
        controller.getWANIP("https://api6.ipify.org")
}
