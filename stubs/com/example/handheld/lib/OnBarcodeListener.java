/*
 * Stand-in for the watch maker's SDK that simulates one watch, for Robolectric runs.
 */
package com.example.handheld.lib;

/**
 * Barcode scan results; the simulated watch has no scanner and never calls these.
 */
public interface OnBarcodeListener {
    void onBarcode(String barcode);
    void onFail();
}
