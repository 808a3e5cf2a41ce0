/*
 * Forwards every text message from a flow to the model's emit method.
 */
package com.mitazo.uwr6.demo.rfid

import kotlinx.coroutines.flow.FlowCollector

class MessageCollector(private val model: RfidViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) { model.emit(value) }
}
