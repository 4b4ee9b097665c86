/*
 * Toggle callback that stores the checked flag in a caller-owned state rather than in the view
 * model.
 */
package com.lanvorio.led.ui

import androidx.compose.runtime.MutableState

internal class DiscoveryCardOnlyTetris(
    private val onlyTetris: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        onlyTetris.value = checked
    }
}
