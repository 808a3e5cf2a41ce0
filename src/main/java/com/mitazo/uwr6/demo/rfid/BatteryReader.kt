/*
 * Returns the device's battery values as an IntArray, with no check of its own.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

internal object BatteryReader : (Device) -> IntArray {
    override fun invoke(device: Device) = device.battery
}
