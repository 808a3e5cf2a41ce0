/*
 * Sends the selected region's code to the device, while hopping and channel go in separate calls.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

internal class SetRegionAction(private val region: RegionSettings) : (Device) -> Unit {
    override fun invoke(device: Device) {
        device.setRegion(region.region.code)
    }
}
