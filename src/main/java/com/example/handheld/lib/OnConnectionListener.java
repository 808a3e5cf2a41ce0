/*
 * Callback interface with four no-argument, void notifications: connecting, connected,
 * disconnected and failed.
 */
package com.example.handheld.lib;

public interface OnConnectionListener {
    void onConnecting();
    void onConnected();
    void onDisconnected();
    void onFailed();
}
