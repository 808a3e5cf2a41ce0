package com.mitazo.uwr6.demo.rfid

/** Read and write power together with the supported range, all in dBm. */
data class PowerInfo(
    val readDbm: Int,
    val writeDbm: Int,
    val minDbm: Int,
    val maxDbm: Int,
)
