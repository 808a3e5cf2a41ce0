/*
 * When invoked, copies the frequency plan's channel onto the given device.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

internal class ChannelSetter(private val plan: ReaderPrefs.FrequencyPlan) : (Device) -> Unit {
        override fun invoke(it: Device) { it.channel = plan.channel }
    }
