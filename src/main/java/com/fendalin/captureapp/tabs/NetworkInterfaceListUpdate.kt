/*
 * Hands a new interface list to the adapter; it does nothing if no adapter is set.
 */
package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.network.NetworkInterfaceItem

internal fun NetworkTabController.updateNetworkInterfaceList(list: List<NetworkInterfaceItem>) {
    networkInterfaceAdapter?.updateItems(list)
}
