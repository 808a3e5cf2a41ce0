package com.mitazo.uwr6.demo.rfid

/**
 * A reader's frequency plan: the [region] it uses, whether it hops, and which single
 * [channel] it sits on when it does not. [planKnown] defaults to true.
 */
data class RegionSettings(
    val region: Uwr6Protocol.Region,
    val hopping: Boolean,
    val channel: Int,
    val planKnown: Boolean = true,
)
