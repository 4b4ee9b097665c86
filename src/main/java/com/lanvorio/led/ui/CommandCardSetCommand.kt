/*
 * Text-change callback that writes each new input into the command state that
 * CommandCardSendCommand reads.
 */
package com.lanvorio.led.ui

import androidx.compose.runtime.MutableState

internal class CommandCardSetCommand(
    private val cmd: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        cmd.value = text
    }
}
