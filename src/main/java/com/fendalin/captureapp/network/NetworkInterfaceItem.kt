/*
 * Holds the data for one interface row. Optional fields default to empty values or -1, which the
 * adapter treats as absent and hides.
 */
package com.fendalin.captureapp.network

data class NetworkInterfaceItem(
    val name: String,
    val displayName: String,
    val status: String,
    val ips: String,
    val mac: String,
    val mtu: Int,
    val ipv6Addresses: List<String> = emptyList(),
    val macAddress: String = "",
    val linkSpeedMbps: Int = -1,
    val dnsServers: List<String> = emptyList(),
    val gatewayAddress: String = "",
    val isVpn: Boolean = false
)
