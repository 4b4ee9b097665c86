/*
 * Click handler that sends whatever the shared command state holds at click time, not its value at
 * construction.
 */
package com.lanvorio.led.ui

import androidx.compose.runtime.MutableState
import com.lanvorio.led.vm.ProbeViewModel

internal class CommandCardSendCommand(
    private val vm: ProbeViewModel,
    private val cmd: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        vm.send(cmd.value)
    }
}
