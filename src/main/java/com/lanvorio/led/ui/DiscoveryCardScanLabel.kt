/*
 * Labels the scan toggle from an observed scanning state, so the text recomposes whenever that
 * state changes.
 */
package com.lanvorio.led.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class DiscoveryCardScanLabel(
    private val scanning: State<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The first string shows while scanning is false, the second while it is true.
        Text(text = if (!scanning.value) "开始扫描" else "停止扫描")
    }
}
