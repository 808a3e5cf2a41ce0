/*
 * Reads the device's current channel, which may be null.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

private object DeviceChannel : (Device) -> Int? { override fun invoke(it: Device) = it.channel }
