/*
 * Returns the device's current query, which Gen2ApplyAction reads before changing it.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device
import com.example.handheld.lib.Query

internal object QueryGetter : (Device) -> Query {
    override fun invoke(device: Device) = device.query
}
