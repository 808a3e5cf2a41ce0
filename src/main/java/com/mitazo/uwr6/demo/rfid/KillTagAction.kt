package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

/** Kills the filtered tag with the given kill password. */
internal fun killTag(kp: ByteArray): (Device) -> Unit = { dev: Device -> dev.killTag(kp) }
