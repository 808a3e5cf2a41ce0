package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.OnUpgradeListener

/**
 * Firmware-upgrade callbacks; [onUpgrade]/[onUpgradeResult] are intentional no-ops.
 */
internal class EmptyUpgradeListener : OnUpgradeListener {
    /**
     * Upgrade progress values and the final result are both discarded.
     */
    override fun onUpgrade(value: Int) {}
    override fun onUpgradeResult(value: Boolean) {}
}
