/*
 * Holds one SelectParam and, when invoked with a device, hands it to setSelectParam.
 */
package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device
import com.example.handheld.lib.SelectParam

internal class SelectParamSetter(private val param: SelectParam) : (Device) -> Unit {
    override fun invoke(device: Device) {
        device.setSelectParam(param)
    }
}
