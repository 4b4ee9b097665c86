/*
 * Text-change callback that stores each edited token directly into the view model's token state.
 */
package com.lanvorio.led.ui

import com.lanvorio.led.vm.ProbeViewModel

internal class ConnectionCardTokenSetter(
    private val vm: ProbeViewModel,
) : (String) -> Unit {
    override fun invoke(token: String) {
        vm.token.value = token
    }
}
