package com.mitazo.uwr6.demo.rfid

import kotlinx.coroutines.channels.ProducerScope

/** Feeds the flow every tag a single round reads. */
internal fun inventoryOnceTagSender(
    producer: ProducerScope<TagRead>,
): (TagRead) -> Unit = { producer.trySend(it) }
