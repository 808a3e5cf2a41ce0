/*
 * Callback interface with two no-argument, void notifications: one on connect, one on disconnect.
 */
package com.example.handheld.lib;

public interface OnClientListener
{
   public void onConnect();
   public void onDisconnect();
}
