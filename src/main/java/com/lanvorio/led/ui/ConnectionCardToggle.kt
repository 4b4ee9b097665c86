/*
 * Click handler that flips polling through the view model's togglePoll.
 */
package com.lanvorio.led.ui

import com.lanvorio.led.vm.ProbeViewModel

internal class ConnectionCardToggle(
    private val vm: ProbeViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.togglePoll()
    }
}
