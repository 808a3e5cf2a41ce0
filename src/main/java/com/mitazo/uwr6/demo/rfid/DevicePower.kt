/*
 * Reads the device's power setting, which may be null.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

private object DevicePower : (Device) -> Int? { override fun invoke(it: Device) = it.power }
