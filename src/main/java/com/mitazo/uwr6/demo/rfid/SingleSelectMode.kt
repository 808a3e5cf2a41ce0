/*
 * Turns select mode off on the given device using SELECT_OFF.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

private object SingleSelectMode : (Device) -> Unit { override fun invoke(it: Device) { it.setSelectMode(Uwr6Protocol.SELECT_OFF) } }
