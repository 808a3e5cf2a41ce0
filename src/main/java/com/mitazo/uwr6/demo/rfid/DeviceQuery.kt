/*
 * Reads the device's query object, which may be null.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device
import com.example.handheld.lib.Query

private object DeviceQuery : (Device) -> Query? { override fun invoke(it: Device) = it.query }
