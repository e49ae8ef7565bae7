package org.pelsavan.client

/**
 * The state of the battery.
 */
data class BatteryStatus(
    val level: Double = 0.0,
    val charging: Boolean = false,
)
