/*
 * Click handler that sends one fixed command string, captured at construction, through the view
 * model.
 */
package com.lanvorio.led.ui

import com.lanvorio.led.vm.ProbeViewModel

internal class CommandCardSend(
    private val vm: ProbeViewModel,
    private val c: String,
) : () -> Unit {
    override fun invoke() {
        vm.send(c)
    }
}
