/*
 * Text-change callback that copies each edited host string into the view model's manualHost state.
 */
package com.lanvorio.led.ui

import com.lanvorio.led.vm.ProbeViewModel

internal class DiscoveryCardManualHost(
    private val vm: ProbeViewModel,
) : (String) -> Unit {
    override fun invoke(host: String) {
        vm.manualHost.value = host
    }
}
