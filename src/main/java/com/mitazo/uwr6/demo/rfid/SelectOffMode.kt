package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

/** Sets the reader's select mode to 1. */
object SelectOffMode : (Device) -> Unit {
    /**
     * Stateless singleton, usable wherever a (Device) -> Unit is expected.
     */
    override fun invoke(device: Device) {
        device.setSelectMode(Uwr6Protocol.SELECT_OFF)
    }
}
