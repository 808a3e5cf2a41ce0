/*
 * When invoked, passes the frequency plan's hopping value to the device's frequency-hopping
 * setter.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

internal class FrequencyHoppingSetter(private val plan: ReaderPrefs.FrequencyPlan) : (Device) -> Unit {
        override fun invoke(it: Device) { it.setFrequencyHopping(plan.hopping) }
    }
