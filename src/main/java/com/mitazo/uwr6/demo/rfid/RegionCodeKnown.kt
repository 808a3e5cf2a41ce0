/*
 * Accepts a region code only when Region.fromCode maps it to a non-null region.
 */
package com.mitazo.uwr6.demo.rfid

internal object RegionCodeKnown : (Int) -> Boolean {
    override fun invoke(c: Int) = Uwr6Protocol.Region.fromCode(c) != null
}
