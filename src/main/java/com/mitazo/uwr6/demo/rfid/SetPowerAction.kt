/*
 * Sets the device power to the given dBm, while PowerApplyAction does the range check.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

internal class SetPowerAction(private val dbm: Int) : (Device) -> Unit {
    override fun invoke(device: Device) {
        device.setPower(dbm)
    }
}
