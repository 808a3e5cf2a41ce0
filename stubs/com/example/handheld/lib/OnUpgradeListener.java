/*
 * Stand-in for the watch maker's SDK that simulates one watch, for Robolectric runs.
 */
package com.example.handheld.lib;

/**
 * Firmware upgrade progress and result; the simulated watch never upgrades and never calls these.
 */
public interface OnUpgradeListener {
    void onUpgrade(int progress);
    void onUpgradeResult(boolean success);
}
