/*
 * Tells the device to save its parameters, with no input and no result.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

internal object SaveParametersAction : (Device) -> Unit {
    override fun invoke(device: Device) {
        device.saveParameters()
    }
}
