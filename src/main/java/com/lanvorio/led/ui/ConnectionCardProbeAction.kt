/*
 * Click handler that starts the view model's probe as a coroutine, so the click returns without
 * waiting.
 */
package com.lanvorio.led.ui

import com.lanvorio.led.vm.ProbeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConnectionCardProbeAction(
    private val scope: CoroutineScope,
    private val vm: ProbeViewModel,
) : () -> Unit {
    override fun invoke() {
        // The probe runs as a child of scope, so cancelling scope also cancels a probe still in
        // progress.
        scope.launch {
            vm.probeAuthAndTelemetry()
        }
    }
}
