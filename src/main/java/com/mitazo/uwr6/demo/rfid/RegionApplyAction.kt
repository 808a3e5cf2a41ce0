package com.mitazo.uwr6.demo.rfid

internal class RegionApplyAction(
    private val region: RegionSettings,
    private val controller: RfidController,
) : () -> Unit {
    override fun invoke() {
        // Bound against the channel count of the *selected* region.
        val max = region.region.channels
        // For example, a region with 4 channels accepts only 0–3.
        require(region.channel in 0 until max) { "Channel must be 0–${max - 1}" }
        // The region goes first, before the hopping flag and the channel it was checked against.
        controller.call("set region", 2) { SetRegionAction(region)(it) }
        // The checkbox state is sent as-is.
        controller.call("hopping", 2) { SetFrequencyHoppingAction(region)(it) }
        // The fixed channel is only sent when hopping is off.
        if (!region.hopping) {
            controller.call("channel", 2) { SetChannelAction(region)(it) }
        }
        // Remember the plan for the connected reader.
        controller.address?.let { address ->
            ReaderPrefs.saveFrequency(
                controller.appContext,
                address,
                ReaderPrefs.FrequencyPlan(region.region.code, region.hopping, region.channel),
            )
        }
        // Set even when there is no address and nothing was saved.
        controller.planApplied = true
    }
}
