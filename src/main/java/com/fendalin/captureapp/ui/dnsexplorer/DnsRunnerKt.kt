/*
 * Declares a file-private log tag, visible only inside this file.
 */
package com.fendalin.captureapp.ui.dnsexplorer

private const val TAG = "DnsRunner"
