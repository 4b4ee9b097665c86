/*
 * Renders a command string as small 12sp text, shaped as a RowScope content lambda so it can fill
 * a row-based slot.
 */
package com.lanvorio.led.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class CommandCardLabel(
    private val c: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // rowScope is ignored; only the captured text matters.
        Text(text = c, fontSize = 12.sp)
    }
}
