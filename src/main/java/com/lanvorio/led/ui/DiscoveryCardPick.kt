/*
 * Click handler bound to one discovered device, passing that same device to the view model's pick
 * on every click.
 */
package com.lanvorio.led.ui

import com.lanvorio.led.discovery.DiscoveredDevice
import com.lanvorio.led.vm.ProbeViewModel

internal class DiscoveryCardPick(
    private val vm: ProbeViewModel,
    private val d: DiscoveredDevice,
) : () -> Unit {
    override fun invoke() {
        vm.pick(d)
    }
}
