/*
 * Sets the device's select mode to the fixed Uwr6Protocol.SELECT_TAG_OPS value.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

internal object SelectModeSetter : (Device) -> Unit {
    override fun invoke(device: Device) {
        device.setSelectMode(Uwr6Protocol.SELECT_TAG_OPS)
    }
}
