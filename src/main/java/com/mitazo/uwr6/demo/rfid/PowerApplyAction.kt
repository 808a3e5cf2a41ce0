/*
 * Checks a dBm value against Uwr6Protocol's power limits, and only when it passes sends it to the
 * reader through controller.call as a SetPowerAction.
 */
package com.mitazo.uwr6.demo.rfid

internal class PowerApplyAction(
    private val dbm: Int,
    private val controller: RfidController,
) : () -> Unit {
    override fun invoke() {
        require(dbm in Uwr6Protocol.POWER_MIN_DBM..Uwr6Protocol.POWER_MAX_DBM) { "Power must be 16–26 dBm" }
        controller.call("set power", 2) { SetPowerAction(dbm)(it) }
    }
}
