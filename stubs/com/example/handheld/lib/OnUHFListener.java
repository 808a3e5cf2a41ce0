/*
 * Stand-in for the watch maker's SDK that simulates one watch, for Robolectric runs.
 */
package com.example.handheld.lib;

/**
 * Inventory callbacks: one onInventory per tag read in a round, onInventoryStop when the
 * inventory ends.
 */
public interface OnUHFListener {
    void onInventory(byte[] pc, byte[] epc, int rssi);
    void onInventoryStop();
}
