package com.lanvorio.led.vm

/** One timestamped log line. */
data class LogLine(val ts: String, val level: Level, val text: String)
