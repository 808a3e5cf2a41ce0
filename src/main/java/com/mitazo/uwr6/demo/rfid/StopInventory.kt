/*
 * Calls stopInventory on the given device when invoked as a function.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

internal object StopInventory : (Device) -> Unit { override fun invoke(it: Device) { it.stopInventory() } }
