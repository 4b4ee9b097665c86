/*
 * Tracks the services that NsdManager reports in an insertion-ordered map keyed by name and type.
 * Found services enter unresolved and are updated in place when resolution succeeds. Lost services
 * are removed, and after every change a snapshot list goes to onDevices. start clears the map and
 * registers a fresh listener; stop unregisters it.
 */
package com.lanvorio.led.discovery

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo

/**
 * Discovers _http._tcp. services with NsdManager and resolves each one found. Every change hands
 * the whole list to onDevices; failures go to onError. Neither fires during construction.
 */
class NsdHelper(
    context: Context,
    private val onDevices: (List<DiscoveredDevice>) -> Unit,
    private val onError: (String) -> Unit,
) {
    private val nsd = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    /**
     * Also serves as the lock for every read and write, so the discovery and resolve callbacks
     * never change the map at the same time.
     */
    private val found = LinkedHashMap<String, DiscoveredDevice>()
    private var listener: NsdManager.DiscoveryListener? = null

    /**
     * For example, "LED-Tetris|_http._tcp.". Two services with the same name and type share one
     * entry.
     */
    private fun key(info: NsdServiceInfo) = "${info.serviceName}|${info.serviceType}"

    /**
     * A null device removes the key. onDevices gets a copied list while the lock is still held, so
     * later changes never alter what it received.
     */
    private fun put(d: DiscoveredDevice?, k: String) = synchronized(found) {
        if (d == null) found.remove(k) else found[k] = d
        onDevices(found.values.toList())
    }

    fun start() {
        synchronized(found) { found.clear() }
        val l = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) {}
            override fun onDiscoveryStopped(serviceType: String) {}

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                // Clearing the listener makes a later stop() return early instead of stopping a
                // discovery that never began.
                listener = null
                onError("扫描启动失败 code=$errorCode")
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
                onError("停止扫描失败 code=$errorCode")
            }

            override fun onServiceFound(info: NsdServiceInfo) {
                val k = key(info)
                // Published at once as unresolved, with a null address and port 0, so the list
                // shows it before resolution finishes.
                put(DiscoveredDevice(k, info.serviceName, info.serviceType, null, 0, false), k)
                @Suppress("DEPRECATION")
                nsd.resolveService(info, object : NsdManager.ResolveListener {
                    override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) {
                        onError("解析 ${info.serviceName} 失败 code=$errorCode")
                    }

                    // Holds the lock across the lookup and the update, which put re-enters, so an
                    // onServiceLost cannot slip in between them.
                    override fun onServiceResolved(r: NsdServiceInfo) = synchronized(found) {
                        // A service lost while it was being resolved stays out of the list.
                        val d = found[k] ?: return
                        @Suppress("DEPRECATION")
                        put(d.copy(address = r.host?.hostAddress, port = r.port, resolved = true), k)
                    }
                })
            }

            override fun onServiceLost(info: NsdServiceInfo) = put(null, key(info))
        }
        // Stored before discoverServices so that a start failure can clear it.
        listener = l
        nsd.discoverServices(TYPE, NsdManager.PROTOCOL_DNS_SD, l)
    }

    /** Ends a running discovery; does nothing when none runs. */
    fun stop() {
        // Clearing the listener first makes a second stop() do nothing.
        val l = listener ?: return
        listener = null
        nsd.stopServiceDiscovery(l)
    }

    private companion object {
        const val TYPE = "_http._tcp."
    }
}
