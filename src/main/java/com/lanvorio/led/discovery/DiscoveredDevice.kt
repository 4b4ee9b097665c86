/*
 * Immutable record of one discovered network device, whose address may be null.
 */
package com.lanvorio.led.discovery

data class DiscoveredDevice(
    val key: String,
    val name: String,
    val type: String,
    val address: String?,
    val port: Int,
    val resolved: Boolean,
)
