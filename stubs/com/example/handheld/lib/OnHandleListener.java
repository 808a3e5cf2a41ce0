/*
 * Stand-in for the watch maker's SDK that simulates one watch, for Robolectric runs.
 */
package com.example.handheld.lib;

/**
 * Key presses on the watch, by key code (the trigger keys are 131 and 132).
 */
public interface OnHandleListener {
    void onDown(int key);
    void onUp(int key);
}
