package com.mitazo.uwr6.demo.rfid

/**
 * EPC Gen2 inventory settings: session, target, Q mode and the static Q
 * value.
 */
data class Gen2Settings(
    val session: String,
    val target: String,
    val qMode: String,
    val staticQ: Int,
)
