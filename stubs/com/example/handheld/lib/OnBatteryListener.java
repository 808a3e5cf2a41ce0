/*
 * Stand-in for the watch maker's SDK that simulates one watch, for Robolectric runs.
 */
package com.example.handheld.lib;

/**
 * Battery pushes from the watch: the charge level (0–100) and whether it is charging.
 */
public interface OnBatteryListener {
    void onBattery(int level);
    void onCharge(boolean charging);
}
