package com.mitazo.uwr6.demo.rfid

/** Accepts only channel indices that exist in the given region. */
internal class ChannelInRegion(private val region: Uwr6Protocol.Region) : (Int) -> Boolean {
        /**
         * With 4 channels, 0 to 3 pass; 4 and negatives fail.
         */
        override fun invoke(c: Int) = c in 0 until region.channels
    }
