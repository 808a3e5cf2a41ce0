package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

/**
 * Yields the raw nullable region code, not a Region value.
 */
private object DeviceRegion : (Device) -> Int? { override fun invoke(it: Device) = it.region }

/** The region code reported by the device. */
private val deviceRegion = { d: Device -> d.region }
