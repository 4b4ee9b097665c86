/*
 * Base for the screen tests. It launches MainActivity under a Compose rule and plays the network
 * by calling the listeners the app registered with Robolectric's shadow NsdManager. Text lookups
 * scroll to the node before acting on it, since the cards sit in a scrolling column.
 */
package com.lanvorio.led

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.net.InetAddress
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Drives MainActivity's screen as a person would; the LAN is played through Robolectric's NsdManager. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Read again on every use from the rule's current activity.
     */
    private val nsd get() = shadowOf(rule.activity.getSystemService(NsdManager::class.java))

    /**
     * orEmpty turns "no discovery running" into an empty list, so the helpers then do nothing.
     */
    fun discoveries() = nsd.getDiscoveryListeners("_http._tcp.").orEmpty()

    fun resolves(info: NsdServiceInfo) = nsd.getResolveListeners(info).orEmpty()

    /**
     * Needs exactly one node with exactly this text; performScrollTo brings it on screen so that
     * clicks reach it.
     */
    fun node(text: String) = rule.onNodeWithText(text).performScrollTo()

    fun click(text: String) = node(text).performClick()

    /**
     * Waits up to 5 s until at least count nodes contain the text as a substring, which covers
     * results that arrive asynchronously.
     */
    fun waitFor(text: String, count: Int = 1) = rule.waitUntil(5000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size >= count
    }

    /** A service that the running discovery finds; resolved at 127.0.0.1:port when a port is given. */
    fun found(name: String, port: Int? = null) = NsdServiceInfo().apply {
        serviceName = name
        serviceType = "_http._tcp."
        // Callbacks run in runOnIdle, on the main thread after Compose settles, for every
        // registered discovery listener.
        rule.runOnIdle { discoveries().forEach { it.onServiceFound(this) } }
        if (port != null) resolve(this, port)
    }

    fun resolve(info: NsdServiceInfo, port: Int) {
        // A separate resolved info with the same name and type at 127.0.0.1. The resolve listeners
        // are still looked up by the original info object.
        val r = NsdServiceInfo().apply {
            serviceName = info.serviceName
            serviceType = info.serviceType
            host = InetAddress.getByName("127.0.0.1")
            this.port = port
        }
        rule.runOnIdle { resolves(info).forEach { it.onServiceResolved(r) } }
    }
}
