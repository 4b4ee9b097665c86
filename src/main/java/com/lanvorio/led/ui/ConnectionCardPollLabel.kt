/*
 * Labels the polling toggle from an observed polling state, so the text recomposes whenever that
 * state changes.
 */
package com.lanvorio.led.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class ConnectionCardPollLabel(
    private val polling: State<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The first string shows while polling is false, the second while it is true.
        Text(text = if (!polling.value) "1s 轮询" else "停轮询")
    }
}
