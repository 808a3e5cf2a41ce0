/*
 * Reads the watch buzzer preference through the controller's app context and applies it to the
 * device through the controller.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

internal class WatchBuzzerApplier(private val controller: RfidController) : (Device) -> Unit {
        override fun invoke(it: Device) = controller.applyBuzzer(it, ReaderPrefs.watchBuzzer(controller.appContext))
    }
