/*
 * Holds one DNS result row; a ttl of 0 means no TTL.
 */
package com.fendalin.captureapp.ui.dnsexplorer

data class DnsRecord(val type: String, val name: String, val value: String, val ttl: Int = 0)
