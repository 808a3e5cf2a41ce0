/*
 * Reads the device's RFID version string, which may be null.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

private object UhfRfidVersion : (Device) -> String? { override fun invoke(it: Device) = it.rfidVersion }
