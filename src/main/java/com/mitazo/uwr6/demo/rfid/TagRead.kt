/*
 * Immutable value for one tag read: EPC, RSSI in negative dBm, read count, antenna and frequency.
 */
package com.mitazo.uwr6.demo.rfid

data class TagRead(
    val epc: String,
    val rssi: Int,        // dBm (negative)
    val readCount: Int,
    val antenna: Int,
    val frequency: Int
)
