/*
 * Click handler that delegates to the view model's useManual.
 */
package com.lanvorio.led.ui

import com.lanvorio.led.vm.ProbeViewModel

internal class DiscoveryCardUseManual(
    private val vm: ProbeViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.useManual()
    }
}
