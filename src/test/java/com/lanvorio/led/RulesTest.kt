/*
 * Checks DeviceApi parsing and ProbeViewModel rules without the screen, using throwaway local HTTP
 * servers.
 */
package com.lanvorio.led

import com.lanvorio.led.discovery.DiscoveredDevice
import com.lanvorio.led.net.DeviceApi
import com.lanvorio.led.net.Endpoint
import com.lanvorio.led.vm.Level
import com.lanvorio.led.vm.ProbeViewModel
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /** A server that answers every request with code and body. */
    private fun serve(code: Int, body: String): Endpoint {
        // Port 0 takes any free port; the returned Endpoint reads the actual port back from the
        // server.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { x ->
            x.sendResponseHeaders(code, body.length.toLong())
            x.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        return Endpoint("127.0.0.1", server.address.port)
    }

    @Test
    fun telemetryDefaultsFlagsAndBadBodies() = runBlocking {
        val t = DeviceApi.telemetry(serve(200, """{"started": 2, "paused": 1}"""), "")
        // Missing score and lines read as -1 and a missing mode as "?". A flag counts as true only
        // for 1 here: started 2 gives false and paused 1 gives true.
        assertEquals(listOf(-1, -1, "?", false, true), listOf(t.score, t.lines, t.mode, t.started, t.paused))
        // A body that is not JSON surfaces as a JSONException from telemetry rather than a default
        // value.
        assertEquals(JSONException::class, runCatching { DeviceApi.telemetry(serve(200, "ok"), "") }.exceptionOrNull()!!::class)
    }

    @Test
    fun tokenEnabledIsFalseOnAnyFailure() = runBlocking {
        // Both a 500 with a valid body and a 200 with an unparsable body read as disabled.
        assertFalse(DeviceApi.tokenEnabled(serve(500, """{"enabled": true}""")))
        assertFalse(DeviceApi.tokenEnabled(serve(200, "enabled")))
    }

    @Test
    fun pickFallsBackToPort80AndTheLogKeepsTheNewest120() {
        val vm = ProbeViewModel(RuntimeEnvironment.getApplication())
        // The device's port 0 becomes endpoint port 80.
        vm.pick(DiscoveredDevice("k", "tetris", "_http._tcp.", "127.0.0.1", 0, true))
        assertEquals(Endpoint("127.0.0.1", 80), vm.endpoint.value)
        assertEquals("选中 tetris → 127.0.0.1:80", vm.logLines.value.first().text)
        repeat(120) { vm.log(Level.INFO, "line $it") }
        assertEquals(120, vm.logLines.value.size)
        assertEquals("line 119", vm.logLines.value.first().text)
    }
}
