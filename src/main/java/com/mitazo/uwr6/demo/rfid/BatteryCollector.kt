/*
 * Stores each emitted battery reading, null included, as the battery field of the model's state.
 */
package com.mitazo.uwr6.demo.rfid

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class BatteryCollector(private val model: RfidViewModel) : FlowCollector<BatteryState?> {
    override suspend fun emit(value: BatteryState?) { model._state.update { it.copy(battery = value) } }
}
