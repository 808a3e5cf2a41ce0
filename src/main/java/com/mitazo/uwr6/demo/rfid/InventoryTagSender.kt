package com.mitazo.uwr6.demo.rfid

import kotlinx.coroutines.channels.ProducerScope

/** Feeds the flow every tag the SDK reads during a continuous sweep. */
internal fun inventoryTagSender(
    producer: ProducerScope<TagRead>,
): (TagRead) -> Unit = { producer.trySend(it) }
