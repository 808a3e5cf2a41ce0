package com.mitazo.uwr6.demo.rfid

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope

/** Starts a single inventory round and stores the returned session handle. */
internal suspend fun startSingleInventory(
    session: Ref.IntRef,
    controller: RfidController,
    epoch: Int,
    producer: ProducerScope<TagRead>,
) {
    // Stored in the shared Ref so the caller sees which session this round owns.
    session.element = controller.startRf(RfidController.Rf.SINGLE, epoch, inventoryOnceTagSender(producer))
}
