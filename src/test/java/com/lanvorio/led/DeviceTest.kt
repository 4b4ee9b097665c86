package com.lanvorio.led

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.lanvorio.led.stub.DeviceStub
import org.junit.Test

/** The jobs against the device stand-in, found through discovery. */
class DeviceTest : ScreenTest() {
    private fun connect(device: DeviceStub) {
        click("开始扫描")
        found("LED-Tetris", device.port)
        click("LED-Tetris")
        node("端点：127.0.0.1:${device.port}")
    }

    @Test
    fun manualHostBecomesTheEndpointOnPort80() {
        node("手动主机").performTextClearance()
        click("使用")
        node("端点：尚未选择")
        node("手动主机").performTextInput(" 127.0.0.1 ")
        click("使用")
        node("端点：127.0.0.1:80")
        waitFor("INFO 使用手动端点 127.0.0.1:80")
    }

    @Test
    fun tokenIsSentAsXAuthToken() = DeviceStub(token = "s3cret").use { device ->
        connect(device)
        // The first probe carries no token and gets a 401. The typed token has spaces around it,
        // and it must be trimmed for the second probe to pass.
        click("探测")
        waitFor("令牌门禁 已启用")
        waitFor("401 未授权")
        waitFor("ERR 401：设备启用了令牌鉴权，请在下方填写 X-Auth-Token")
        node("X-Auth-Token").performTextInput(" s3cret ")
        click("探测")
        waitFor("OK 遥测成功")
        // After the successful probe, no node still shows the 401 text.
        rule.onNodeWithText("401 未授权").assertDoesNotExist()
    }

    @Test
    fun probeShowsOneTelemetry() = DeviceStub().use { device ->
        click("探测")
        waitFor("WARN 还没选择设备")
        connect(device)
        click("探测")
        waitFor("INFO /api/settoken → 令牌门禁 未启用")
        waitFor("OK 遥测成功 score=0 lines=0 mode=normal")
        node("分数 0 · 行数 0 · 模式 normal")
        node("已开始 false · 已暂停 false · 结束 false")
        waitFor("\"last\": \"\"")
    }

    @Test
    fun pollFollowsTheDeviceUntilStoppedOrFailing() {
        val device = DeviceStub()
        connect(device)
        click("1s 轮询")
        waitFor("分数 0 · 行数 0")
        click("start")
        click("drop")
        waitFor("分数 10 · 行数 1")
        click("停轮询")
        waitFor("INFO 停止轮询")
        click("1s 轮询")
        device.close()
        // Closing the device makes the next poll fail. The button label then returns to "1s 轮询",
        // so a failure switches polling off.
        waitFor("ERR 异常 ")
        node("1s 轮询")
    }

    @Test
    fun pollRestartedDuringARequestStaysOn() {
        // The 500 ms delay keeps the first telemetry request open while polling stops and
        // restarts. The test passes only if that old request's end leaves the new poll running.
        DeviceStub(telemetryDelayMs = 500).use { device ->
            connect(device)
            click("1s 轮询")
            click("停轮询")
            click("1s 轮询")
            click("start")
            waitFor("已开始 true")
            node("停轮询")
        }
    }

    @Test
    fun commandsSendTheirOwnText() = DeviceStub().use { device ->
        click("发送")
        connect(device)
        // Sending empty text before connecting must log no warning about a missing device.
        rule.onNodeWithText("还没选择设备", substring = true).assertDoesNotExist()
        for (c in listOf("start", "pause", "left", "right", "rotate", "drop")) {
            click(c)
            waitFor("OK 命令 '$c' → 200")
        }
        node("任意命令").performTextInput("  pause ")
        click("发送")
        // The count is 2 because the pause button already logged the same line once.
        waitFor("OK 命令 'pause' → 200", 2)
        node("任意命令").performTextClearance()
        node("任意命令").performTextInput("jump")
        click("发送")
        // The stub answers an unknown command with 400.
        waitFor("HTTP 400")
    }
}
