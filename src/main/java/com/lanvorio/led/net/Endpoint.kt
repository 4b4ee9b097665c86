package com.lanvorio.led.net

/** Host and port of the device's HTTP API. */
data class Endpoint(val host: String, val port: Int = 80) {
    val baseUrl get() = "http://$host:$port"
    /**
     * Omits the scheme, e.g. "led:80".
     */
    override fun toString() = "$host:$port"
}
