package com.mitazo.uwr6.demo.rfid

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay

/** Closes the flow's channel once the read window has elapsed. */
internal suspend fun closeAfterWindow(
    producer: ProducerScope<TagRead>,
    windowMs: Long,
) {
    delay(windowMs)
    // Later trySend calls from the reader then fail quietly instead of throwing.
    producer.channel.close()
}
