/*
 * Completes the given deferred when the first scan result arrives or when the scan fails.
 */
package com.mitazo.uwr6.demo.rfid

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import kotlinx.coroutines.CompletableDeferred

internal class SeenScanCallback(private val seen: CompletableDeferred<Unit>) : ScanCallback() {
        /**
         * Later results change nothing, since completing an already completed deferred returns
         * false.
         */
        override fun onScanResult(callbackType: Int, result: ScanResult) { seen.complete(Unit) }
        override fun onScanFailed(errorCode: Int) { seen.complete(Unit) }
    }
