/*
 * Renders the screen with a DeviceStub discovered and resolved, and checks that each card's key
 * texts are present. It then draws the window's decor view into a bitmap and writes it as
 * target/screen.png.
 */
package com.lanvorio.led

import android.graphics.Bitmap
import android.graphics.Canvas
import com.lanvorio.led.stub.DeviceStub
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE mode makes Robolectric actually draw, so the bitmap receives pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest : ScreenTest() {
    /** Also the README's start command: the screen, with the stand-in device found, goes to target/screen.png. */
    @Test
    fun startsWithItsCards() {
        val device = DeviceStub()
        click("开始扫描")
        found("LED-Tetris", device.port)
        for (t in listOf("日志", "暂无数据", "发送", "start", "X-Auth-Token", "端点：尚未选择", "LED-Tetris", "设备发现")) node(t)
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        device.close()
    }
}
