package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

/** The region code reported by the device. */
private val deviceRegion = { d: Device -> d.region }
