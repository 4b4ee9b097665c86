/*
 * Drives the discovery card by calling the listeners the app registered with the shadowed
 * NsdManager, so services can be found, resolved, lost or failed on demand.
 */
package com.lanvorio.led

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test

class DiscoveryTest : ScreenTest() {
    @Test
    fun scanFindsResolvesAndStops() {
        click("开始扫描")
        val info = found("LED-Tetris")
        node("_http._tcp. · 尚未解析")
        resolve(info, 8080)
        node("_http._tcp. · 127.0.0.1:8080")
        click("停止扫描")
        node("开始扫描")
        // After stopping, no discovery listener is left registered for the service type.
        assertTrue(discoveries().isEmpty())
    }

    @Test
    fun onlyTetrisHidesOtherNames() {
        click("开始扫描")
        found("printer")
        // The only-Tetris switch starts on, so "printer" stays hidden until the switch, the only
        // toggleable node, is clicked.
        rule.onNodeWithText("printer").assertDoesNotExist()
        rule.onNode(isToggleable()).performClick()
        node("printer")
    }

    @Test
    fun pickChoosesOnlyResolvedDevices() {
        click("开始扫描")
        val info = found("tetris-a")
        click("tetris-a")
        // Picking an unresolved device only logs a warning and leaves the endpoint unset.
        waitFor("WARN tetris-a 尚未解析出 IP")
        node("端点：尚未选择")
        resolve(info, 8080)
        click("tetris-a")
        node("端点：127.0.0.1:8080")
        waitFor("OK 选中 tetris-a → 127.0.0.1:8080")
    }

    @Test
    fun lostServicesLeaveAndFailuresAreReported() {
        click("开始扫描")
        val info = found("tetris-b", 8080)
        // Losing the service takes it off the list.
        rule.runOnIdle { discoveries().forEach { it.onServiceLost(info) } }
        rule.onNodeWithText("tetris-b").assertDoesNotExist()
        // The start-failure code reaches the log as a WARN line.
        rule.runOnIdle { discoveries().forEach { it.onStartDiscoveryFailed("_http._tcp.", 3) } }
        waitFor("WARN 扫描启动失败 code=3")
        val pending = found("tetris-c")
        rule.runOnIdle { resolves(pending).forEach { it.onResolveFailed(pending, 0) } }
        waitFor("WARN 解析 tetris-c 失败 code=0")
    }
}
