// Stand-in for the LED Tetris device's HTTP API (hardware that no machine here has), for the tests
// and the README's start command: /api/settoken, /api/telemetry and /api/command on 127.0.0.1.
package com.lanvorio.led.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Listens at port (0 takes any free one); with a token, telemetry and command need X-Auth-Token.
 * Requests are served one at a time, and each telemetry answer waits telemetryDelayMs first.
 */
class DeviceStub(port: Int = 0, private val token: String? = null, private val telemetryDelayMs: Long = 0) :
    AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private var score = 0
    private var lines = 0
    private var started = 0
    private var paused = 0
    private var gameover = 0
    private var last = ""
    val port: Int get() = server.address.port

    init {
        server.createContext("/api/settoken") { reply(it, 200, """{"enabled": ${token != null}}""") }
        server.createContext("/api/telemetry") {
            Thread.sleep(telemetryDelayMs)
            if (authorized(it)) reply(it, 200, telemetry())
        }
        server.createContext("/api/command") { if (authorized(it)) command(it) }
        server.start()
    }

    private fun authorized(x: HttpExchange): Boolean {
        if (token == null || x.requestHeaders.getFirst("X-Auth-Token") == token) return true
        reply(x, 401, """{"error": "unauthorized"}""")
        return false
    }

    @Synchronized
    private fun telemetry() = """{"score": $score, "lines": $lines, "mode": "normal", "started": $started, """ +
        """"paused": $paused, "gameover": $gameover, "last": "$last"}"""

    private fun command(x: HttpExchange) {
        val cmd = x.requestBody.reader().readText().split('&').map { it.split('=', limit = 2) }
            .firstOrNull { it[0] == "cmd" }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
        val accepted = synchronized(this) {
            when (cmd) {
                "start" -> { started = 1; paused = 0; gameover = 0; score = 0; lines = 0 }
                "pause" -> paused = 1 - paused
                "drop" -> if (started == 1 && paused == 0) { lines++; score += 10 }
                "left", "right", "rotate" -> {}
                else -> return@synchronized false
            }
            last = cmd
            true
        }
        if (accepted) reply(x, 200, """{"ok": true}""") else reply(x, 400, """{"error": "unknown cmd"}""")
    }

    private fun reply(x: HttpExchange, code: Int, body: String) {
        val b = body.toByteArray()
        x.responseHeaders.add("Content-Type", "application/json")
        x.sendResponseHeaders(code, b.size.toLong())
        x.responseBody.use { it.write(b) }
    }

    override fun close() = server.stop(0)
}
