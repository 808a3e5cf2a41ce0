package com.mitazo.uwr6.demo.rfid

/** Reader device info: [watchFirmware] is the watch version,
 *  [uhfFirmware] the UHF reader version, plus MCU version, model,
 *  address and supported protocols. */
data class ReaderInfo(
    val watchFirmware: String,
    val uhfFirmware: String,
    val mcuVersion: String,
    val model: String,
    val address: String,
    val protocols: String,
)
