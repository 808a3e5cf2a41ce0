/*
 * Passes each tag read from a flow to the model's onTag handler.
 */
package com.mitazo.uwr6.demo.rfid

import kotlinx.coroutines.flow.FlowCollector

class TagCollector(private val model: RfidViewModel) : FlowCollector<TagRead> {
    override suspend fun emit(value: TagRead) { model.onTag(value) }
}
