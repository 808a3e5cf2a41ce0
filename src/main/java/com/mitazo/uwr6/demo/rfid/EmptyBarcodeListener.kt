package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.OnBarcodeListener

/**
 * Barcode callbacks are not used; both are no-ops.
 */
internal class EmptyBarcodeListener : OnBarcodeListener {
    /**
     * Events delivered to this listener are discarded and go nowhere else.
     */
    override fun onBarcode(barcode: String) {}
    override fun onFail() {}
}
