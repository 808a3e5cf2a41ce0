/*
 * Writes the given query onto the device, and Gen2ApplyAction passes in the query it has just read
 * and edited.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device
import com.example.handheld.lib.Query

internal class SetQueryAction(private val query: Query) : (Device) -> Unit {
    override fun invoke(device: Device) {
        device.query = query
    }
}
