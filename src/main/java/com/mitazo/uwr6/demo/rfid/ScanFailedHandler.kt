/*
 * Handles a scan failure code by recording an error message with that code, then stopping the
 * scan.
 */
package com.mitazo.uwr6.demo.rfid

import kotlinx.coroutines.flow.update

class ScanFailedHandler(private val model: RfidViewModel) : (Int) -> Unit {
    override fun invoke(code: Int) {
        model._state.update { it.copy(scanError = "Android stopped the scan (code $code) — wait a few seconds") }
        model.stopScan()
    }
}
