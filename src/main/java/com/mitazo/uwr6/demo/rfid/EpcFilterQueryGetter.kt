/*
 * Returns the device's current query, with the same body as QueryGetter.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device
import com.example.handheld.lib.Query

internal object EpcFilterQueryGetter : (Device) -> Query {
    override fun invoke(device: Device) = device.query
}
