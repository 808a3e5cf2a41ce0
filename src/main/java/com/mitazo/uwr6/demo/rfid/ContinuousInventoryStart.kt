package com.mitazo.uwr6.demo.rfid

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope

/** Starts a continuous sweep and stores the returned session handle. */
internal suspend fun startContinuousInventory(
    session: Ref.IntRef,
    controller: RfidController,
    epoch: Int,
    producer: ProducerScope<TagRead>,
) {
    // Kept so each resend tick can check this sweep is still the live session.
    session.element = controller.startRf(
        RfidController.Rf.CONTINUOUS, epoch, inventoryTagSender(producer),
    )
}
