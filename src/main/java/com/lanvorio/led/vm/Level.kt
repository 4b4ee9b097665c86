package com.lanvorio.led.vm

/** Log line severity. */
enum class Level { INFO, OK, WARN, ERR }
