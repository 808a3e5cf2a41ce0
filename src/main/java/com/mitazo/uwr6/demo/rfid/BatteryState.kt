package com.mitazo.uwr6.demo.rfid

/**
 * Battery state: the charge [level] and whether the reader is [charging]
 * (null = unknown).
 */
data class BatteryState(
    val level: Int,
    val charging: Boolean?,
)
