/*
 * Sends the RegionSettings hopping flag to the device, and RegionApplyAction runs it on every
 * apply, whatever the flag.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

internal class SetFrequencyHoppingAction(private val region: RegionSettings) :
    (Device) -> Unit {
    override fun invoke(device: Device) {
        device.setFrequencyHopping(region.hopping)
    }
}
