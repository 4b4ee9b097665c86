/*
 * Carries one telemetry reading with its raw text; atMs defaults to the construction time in epoch
 * milliseconds.
 */
package com.lanvorio.led.net

data class Telemetry(
    val raw: String,
    val score: Int = -1,
    val lines: Int = -1,
    val mode: String = "?",
    val started: Boolean = false,
    val paused: Boolean = false,
    val gameover: Boolean = false,
    val atMs: Long = System.currentTimeMillis(),
)
