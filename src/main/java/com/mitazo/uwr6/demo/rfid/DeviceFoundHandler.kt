package com.mitazo.uwr6.demo.rfid

import kotlinx.coroutines.flow.update

class DeviceFoundHandler(private val model: RfidViewModel) : (BleDevice) -> Unit {
    override fun invoke(dev: BleDevice) {
        // put returns null only for a new address; a repeat replaces the stored device but keeps
        // its list position.
        if (model.devicesByAddr.put(dev.address, dev) == null) {
            // Watched devices go after the watched ones already listed, ahead of all others.
            if (dev.watch) model.scanOrder.add(model.scanOrder.count { a -> model.devicesByAddr[a]?.watch == true }, dev.address)
            else model.scanOrder.add(dev.address)
        }
        model._state.update { s -> s.copy(devices = model.scanOrder.mapNotNull { model.devicesByAddr[it] }) }
    }
}
