/*
 * Click handler that flips scanning through the view model's toggleScan.
 */
package com.lanvorio.led.ui

import com.lanvorio.led.vm.ProbeViewModel

internal class DiscoveryCardToggleScan(
    private val vm: ProbeViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.toggleScan()
    }
}
