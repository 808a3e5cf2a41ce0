/*
 * Immutable per-EPC record with a count, last RSSI, and first and last seen times in milliseconds.
 */
package com.mitazo.uwr6.demo.rfid

data class TagRow(
    val epc: String,
    val count: Int,
    val lastRssi: Int,
    val firstSeenMs: Long,
    val lastSeenMs: Long
)
