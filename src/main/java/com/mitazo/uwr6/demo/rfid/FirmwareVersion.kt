/*
 * Returns the device's version property, typed as a nullable string.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

private object FirmwareVersion : (Device) -> String? { override fun invoke(it: Device) = it.version }
