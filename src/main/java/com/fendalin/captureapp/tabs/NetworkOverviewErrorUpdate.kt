/*
 * Puts the network tab into a failure state: status, type and signal show "Error", address and
 * capability fields get the "—" placeholder, and the overview text reports the failure.
 */
package com.fendalin.captureapp.tabs

class NetworkOverviewErrorUpdate(private val controller: NetworkTabController) {
    fun update() {
        controller.connectionStatusValue?.text = "Error"
        controller.networkTypeValue?.text = "Error"
        controller.signalStrengthValue?.text = "Error"
        controller.publicIpValue?.text = "—"
        controller.publicIpv6Value?.text = "—"
        controller.localIpValue?.text = "—"
        controller.gatewayValue?.text = "—"
        controller.networkCapabilitiesSummaryValue?.text = "—"
        controller.networkOverviewText?.text = "Could not load overview details."
    }
}
