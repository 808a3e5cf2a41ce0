package com.mitazo.uwr6.demo.rfid

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.util.Log

/**
 * Reports BLE scan results that carry a name to [onDevice]; on failure clears the
 * controller's scan callback and passes the error code to [onFailed].
 */
internal class ScanReportCallback(
    private val controller: RfidController,
    private val onFailed: (Int) -> Unit,
    private val onDevice: (BleDevice) -> Unit,
) : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult) = report(result)
    override fun onBatchScanResults(results: MutableList<ScanResult>) = results.forEach(::report)
    override fun onScanFailed(errorCode: Int) {
        Log.w("RfidController", "scan failed: $errorCode")
        // Cleared before onFailed runs, so the handler sees no scan callback.
        controller.scanCallback = null
        onFailed(errorCode)
    }

    private fun report(r: ScanResult) {
        // The advertised name wins; device.name is the fallback, and any exception from it counts
        // as no name.
        val name = r.scanRecord?.deviceName
            ?: runCatching { r.device.name }.getOrNull()
        // Results with a null, empty or blank name are dropped.
        if (name.isNullOrBlank()) return
        onDevice(BleDevice(name, r.device.address, r.rssi))
    }
}
