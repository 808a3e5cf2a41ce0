/*
 * Mirrors the unique tag count from a flow into state, treating a null count as 0.
 */
package com.mitazo.uwr6.demo.rfid

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class CountCollector(private val model: RfidViewModel) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) { model._state.update { it.copy(uniqueCount = value ?: 0) } }
}
