/*
 * Holds the UI state for finding a device and talking to it: NSD scanning fills devices, then pick
 * or useManual sets endpoint. After that, probeAuthAndTelemetry, send and togglePoll call
 * DeviceApi against that endpoint with the trimmed token. Results and failures are written through
 * log, and telemetry or command failures also set lastError via handleFailure. Both the one-off
 * probe and the poll loop write telemetry. onCleared ends polling and discovery.
 */
package com.lanvorio.led.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lanvorio.led.discovery.DiscoveredDevice
import com.lanvorio.led.discovery.NsdHelper
import com.lanvorio.led.net.ApiException
import com.lanvorio.led.net.DeviceApi
import com.lanvorio.led.net.Endpoint
import com.lanvorio.led.net.Telemetry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProbeViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Each discovery result replaces the whole device list, and discovery warnings are logged at
     * WARN level.
     */
    private val nsd = NsdHelper(
        app,
        { _devices.value = it },
        { log(Level.WARN, it) }
    )

    private val _devices = MutableStateFlow<List<DiscoveredDevice>>(emptyList())
    val devices = _devices.asStateFlow()

    val scanning = MutableStateFlow(false)
    val token = MutableStateFlow("")
    val manualHost = MutableStateFlow("192.168.4.1")
    val endpoint = MutableStateFlow<Endpoint?>(null)
    val telemetry = MutableStateFlow<Telemetry?>(null)
    val polling = MutableStateFlow(false)
    val lastError = MutableStateFlow<String?>(null)
    val logLines = MutableStateFlow<List<LogLine>>(emptyList())

    /**
     * The running poll loop, or null when idle, kept so togglePoll can cancel it.
     */
    private var pollJob: Job? = null

    fun log(level: Level, text: String) {
        val t = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        // Newest line first: it is put ahead of the old list and the result is cut to 120, so
        // adding to a full list drops the oldest line.
        logLines.update { (listOf(LogLine(t, level, text)) + it).take(120) }
    }

    fun toggleScan() {
        if (scanning.value) {
            nsd.stop(); scanning.value = false; log(Level.INFO, "停止扫描")
        } else {
            // Clearing first makes the list show only devices found by this scan.
            _devices.value = emptyList()
            nsd.start(); scanning.value = true; log(Level.INFO, "开始扫描 _http._tcp.")
        }
    }

    fun pick(d: DiscoveredDevice) {
        val ip = d.address
        // A service may be found before its address is resolved; in that case the endpoint is left
        // unchanged.
        if (ip.isNullOrBlank()) { log(Level.WARN, "${d.name} 尚未解析出 IP，稍候重试"); return }
        // A non-positive port falls back to 80, so port 0 gives Endpoint(ip, 80).
        endpoint.value = Endpoint(ip, if (d.port > 0) d.port else 80)
        log(Level.OK, "选中 ${d.name} → ${endpoint.value}")
    }

    fun useManual() {
        val ip = manualHost.value.trim()
        if (ip.isBlank()) return
        // Manual endpoints always use port 80.
        endpoint.value = Endpoint(ip, 80)
        log(Level.INFO, "使用手动端点 $ip:80")
    }

    /** 询问设备是否启用 token → 拉取一次 telemetry */
    suspend fun probeAuthAndTelemetry() {
        // The endpoint is read once, so picking another device mid-probe does not affect this
        // call.
        val ep = endpoint.value ?: run { log(Level.WARN, "还没选择设备"); return }
        val tok = token.value.trim()
        lastError.value = null

        // The answer is only logged; telemetry is tried either way. Because this call sits outside
        // the try, an exception from it reaches the caller.
        val enabled = withContext(Dispatchers.IO) { DeviceApi.tokenEnabled(ep) }
        log(Level.INFO, "/api/settoken → 令牌门禁 ${if (enabled) "已启用" else "未启用"}")

        try {
            val tm = DeviceApi.telemetry(ep, tok)
            telemetry.value = tm
            log(Level.OK, "遥测成功 score=${tm.score} lines=${tm.lines} mode=${tm.mode}")
        } catch (e: Throwable) {
            handleFailure(e)
        }
    }

    /** 任意命令发送 */
    fun send(cmd: String) {
        if (cmd.isBlank()) return
        viewModelScope.launch {
            val ep = endpoint.value ?: run { log(Level.WARN, "还没选择设备"); return@launch }
            try {
                // The token is read when the coroutine runs, not when send was called.
                val r = DeviceApi.command(ep, token.value.trim(), cmd.trim())
                log(Level.OK, "命令 '${cmd.trim()}' → $r")
            } catch (e: Throwable) {
                handleFailure(e)
            }
        }
    }

    private fun handleFailure(e: Throwable) {
        when (e) {
            is ApiException -> {
                // 401 gets its own message; any other status shows only its code, e.g. 500 gives
                // HTTP 500.
                lastError.value = if (e.code == 401) "401 未授权" else "HTTP ${e.code}"
                log(Level.ERR, if (e.code == 401) "401：设备启用了令牌鉴权，请在下方填写 X-Auth-Token" else "请求失败 ${e.message}")
            }
            else -> {
                // Non-HTTP failures are reported by exception class name.
                lastError.value = e.javaClass.simpleName
                log(Level.ERR, "异常 ${e.javaClass.simpleName}: ${e.message}")
            }
        }
    }

    /** 每秒轮询一次 */
    fun togglePoll() {
        if (polling.value) {
            pollJob?.cancel(); pollJob = null; polling.value = false; log(Level.INFO, "停止轮询")
            return
        }
        // The endpoint is captured once, so switching devices needs polling stopped and started
        // again.
        val ep = endpoint.value ?: run { log(Level.WARN, "还没选择设备"); return }
        polling.value = true
        log(Level.INFO, "开始 1s 轮询 $ep")
        pollJob = viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    // The token is reread on each pass, so an edited token applies from the next
                    // request.
                    telemetry.value = DeviceApi.telemetry(ep, token.value.trim())
                } catch (e: Throwable) {
                    // A stopped job just ends, leaving the flag to a poll started since. Any other
                    // failure ends polling; handleFailure runs on Main, as it does when called from send.
                    ensureActive()
                    polling.value = false
                    withContext(Dispatchers.Main) { handleFailure(e) }
                    break
                }
                // The wait follows each request, so the period is one second plus request time.
                delay(1000)
            }
        }
    }

    override fun onCleared() {
        // The poll loop is cancelled before discovery is stopped.
        pollJob?.cancel()
        nsd.stop()
        super.onCleared()
    }
}
