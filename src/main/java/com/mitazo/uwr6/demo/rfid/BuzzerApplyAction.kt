/*
 * Wraps a fixed buzzer flag as a device function, so that invoking it with a device passes both to
 * RfidController.applyBuzzer.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

internal class BuzzerApplyAction(
    private val controller: RfidController,
    private val enabled: Boolean,
) : (Device) -> Unit {
    override fun invoke(device: Device) {
        controller.applyBuzzer(device, enabled)
    }
}
