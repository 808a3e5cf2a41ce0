/*
 * Sends the RegionSettings channel to the device, and RegionApplyAction runs it only when hopping
 * is off.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

internal class SetChannelAction(private val region: RegionSettings) : (Device) -> Unit {
    override fun invoke(device: Device) {
        device.setChannel(region.channel)
    }
}
