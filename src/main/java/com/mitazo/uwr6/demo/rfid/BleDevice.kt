package com.mitazo.uwr6.demo.rfid

/** One BLE scan hit: name, address and signal strength. [watch] defaults
 *  to whether [name] is recognised as a watch name. */
data class BleDevice(
    val name: String,
    val address: String,
    val rssi: Int,
    val watch: Boolean = Uwr6Protocol.isWatchName(name),
)
