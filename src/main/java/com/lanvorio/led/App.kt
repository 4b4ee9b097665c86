/*
 * Builds the single Compose screen that drives a ProbeViewModel. Each card collects some of the
 * view model's state flows and redraws when they change, and it passes user actions back through
 * the callbacks imported from the ui package. Discovery lists scanned devices and takes a manual
 * host. Connection shows the chosen endpoint, the token and the probe and poll controls. Command
 * sends fixed or typed commands, and Telemetry and Log show what the view model last holds. The
 * cards share only the view model; the only state kept here is the Tetris-name filter and the
 * typed command text, both held with remember.
 */
package com.lanvorio.led

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanvorio.led.ui.CommandCardLabel
import com.lanvorio.led.ui.CommandCardSend
import com.lanvorio.led.ui.CommandCardSendCommand
import com.lanvorio.led.ui.CommandCardSetCommand
import com.lanvorio.led.ui.ConnectionCardPollLabel
import com.lanvorio.led.ui.ConnectionCardProbeAction
import com.lanvorio.led.ui.ConnectionCardToggle
import com.lanvorio.led.ui.ConnectionCardTokenSetter
import com.lanvorio.led.ui.DiscoveryCardManualHost
import com.lanvorio.led.ui.DiscoveryCardOnlyTetris
import com.lanvorio.led.ui.DiscoveryCardPick
import com.lanvorio.led.ui.DiscoveryCardScanLabel
import com.lanvorio.led.ui.DiscoveryCardToggleScan
import com.lanvorio.led.ui.DiscoveryCardUseManual
import com.lanvorio.led.ui.TetrisLedTheme
import com.lanvorio.led.vm.ProbeViewModel

/**
 * The fixed command buttons; CommandCard's chunked(3) lays them out as [start, pause, left] and
 * [right, rotate, drop], and the tests click these exact labels.
 */
private val COMMANDS = listOf("start", "pause", "left", "right", "rotate", "drop")

/** The whole screen: one scrolling column of cards, kept inside the system bars. */
@Composable
fun App() {
    TetrisLedTheme {
        // viewModel() returns the instance held by the hosting owner, so recomposition reuses it
        // and every card receives the same one.
        val vm: ProbeViewModel = viewModel()
        Surface(Modifier.fillMaxSize()) {
            // systemBarsPadding comes before verticalScroll so the scrolling area itself stays
            // clear of the bars, while the later padding insets the scrolled content.
            Column(
                Modifier.systemBarsPadding().verticalScroll(rememberScrollState()).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                DiscoveryCard(vm)
                ConnectionCard(vm)
                CommandCard(vm)
                TelemetryCard(vm)
                LogCard(vm)
            }
        }
    }
}

/**
 * Wraps every card in the same frame: a full-width Card with the title on top and the caller's
 * content below it, spaced 8dp apart.
 */
@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun DiscoveryCard(vm: ProbeViewModel) {
    // Kept as a State rather than unwrapped with by, because the State object itself is passed to
    // DiscoveryCardScanLabel.
    val scanning = vm.scanning.collectAsState()
    val devices by vm.devices.collectAsState()
    val host by vm.manualHost.collectAsState()
    // Starts switched on, so at first only names containing "tetris" are listed; the setting lives
    // only in this composable.
    val onlyTetris = remember { mutableStateOf(true) }
    Section("设备发现") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Button(onClick = DiscoveryCardToggleScan(vm)) { DiscoveryCardScanLabel(scanning)(this) }
            Text("只看 Tetris", Modifier.weight(1f).padding(horizontal = 8.dp))
            Switch(checked = onlyTetris.value, onCheckedChange = DiscoveryCardOnlyTetris(onlyTetris))
        }
        // With the switch on, "LED-Tetris" and "tetris-a" pass because case is ignored, and
        // "printer" is hidden; with it off, every device shows. Each row hands its device to
        // DiscoveryCardPick.
        devices.filter { !onlyTetris.value || it.name.contains("tetris", ignoreCase = true) }.forEach { d ->
            Column(Modifier.fillMaxWidth().clickable(onClick = DiscoveryCardPick(vm, d))) {
                Text(d.name)
                val where = if (d.resolved) "${d.address}:${d.port}" else "尚未解析"
                Text("${d.type} · $where", style = MaterialTheme.typography.bodySmall)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The field shows the view model's manualHost flow, so every keystroke goes through
            // DiscoveryCardManualHost and comes back only as the view model stores it.
            OutlinedTextField(host, DiscoveryCardManualHost(vm), Modifier.weight(1f), label = { Text("手动主机") }, singleLine = true)
            Button(onClick = DiscoveryCardUseManual(vm), Modifier.padding(start = 8.dp)) { Text("使用") }
        }
    }
}

@Composable
private fun ConnectionCard(vm: ProbeViewModel) {
    val endpoint by vm.endpoint.collectAsState()
    val token by vm.token.collectAsState()
    val error by vm.lastError.collectAsState()
    // Kept as a State because ConnectionCardPollLabel takes the State itself.
    val polling = vm.polling.collectAsState()
    // The scope is cancelled when this card leaves the composition, and the probe action launches
    // its work in it.
    val scope = rememberCoroutineScope()
    Section("连接") {
        // A null endpoint shows the placeholder that the tests look for before any device is
        // chosen.
        Text("端点：${endpoint ?: "尚未选择"}")
        OutlinedTextField(token, ConnectionCardTokenSetter(vm), Modifier.fillMaxWidth(), label = { Text("X-Auth-Token") }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = ConnectionCardProbeAction(scope, vm)) { Text("探测") }
            Button(onClick = ConnectionCardToggle(vm)) { ConnectionCardPollLabel(polling)(this) }
        }
        // The error line appears only while lastError is non-null.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

@Composable
private fun CommandCard(vm: ProbeViewModel) {
    // The typed command is kept locally; its State is passed to both the setter and
    // CommandCardSendCommand.
    val cmd = remember { mutableStateOf("") }
    Section("命令") {
        COMMANDS.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { c -> Button(onClick = CommandCardSend(vm, c)) { CommandCardLabel(c)(this) } }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(cmd.value, CommandCardSetCommand(cmd), Modifier.weight(1f), label = { Text("任意命令") }, singleLine = true)
            Button(onClick = CommandCardSendCommand(vm, cmd), Modifier.padding(start = 8.dp)) { Text("发送") }
        }
    }
}

@Composable
private fun TelemetryCard(vm: ProbeViewModel) {
    // Telemetry is null until the view model stores a reading, and the card shows a placeholder
    // until then.
    val t = vm.telemetry.collectAsState().value
    Section("遥测") {
        if (t == null) {
            Text("暂无数据")
        } else {
            Text("分数 ${t.score} · 行数 ${t.lines} · 模式 ${t.mode}")
            Text("已开始 ${t.started} · 已暂停 ${t.paused} · 结束 ${t.gameover}")
            // The raw response text is shown in monospace below the parsed fields.
            Text(t.raw, fontFamily = FontFamily.Monospace, fontSize = 12.sp)
        }
    }
}

@Composable
private fun LogCard(vm: ProbeViewModel) {
    val lines by vm.logLines.collectAsState()
    Section("日志") {
        // Each entry prints as time, level and text, in the list's order; RulesTest shows the
        // newest entry comes first.
        lines.forEach { Text("${it.ts} ${it.level} ${it.text}", fontSize = 12.sp) }
    }
}
