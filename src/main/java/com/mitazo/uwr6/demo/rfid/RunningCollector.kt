package com.mitazo.uwr6.demo.rfid

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RunningCollector(private val model: RfidViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val running = value
        model._state.update { it.copy(inventoryRunning = running) }
        if (running) {
            model.startPublisher()
        } else {
            // Stop publisher first, then flush once more so any tags that arrived after the last tick are shown.
            model.stopPublisher()
            model.publishTags()
        }
        // Once the scan has stopped on a live connection, query the reader settings again
        // if any of power, region or gen2 is still missing.
        val st = model._state.value
        // Both the hub's live state and the stored state must say connected, so either one
        // disconnected skips the refresh.
        if (!running && model.hub.conn.value == ConnState.CONNECTED && st.conn == ConnState.CONNECTED &&
            (st.power == null || st.region == null || st.gen2 == null)) {
            // Launched in the view model scope, so this emit returns without waiting for the
            // refresh.
            model.viewModelScope.launch { model.refreshAll(onlyMissing = true) }
        }
    }
}
