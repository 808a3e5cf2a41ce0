/*
 * Returns the device's query object; a null value passes through unchanged.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device
import com.example.handheld.lib.Query

private object Gen2DeviceQuery : (Device) -> Query? { override fun invoke(it: Device) = it.query }
