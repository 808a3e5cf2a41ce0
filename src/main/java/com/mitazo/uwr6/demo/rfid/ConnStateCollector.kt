/*
 * Applies each connection state and name pair to the model's state, keeping the name only while
 * connected. It reads the previous connection before updating, so it can act only on transitions
 * into or out of CONNECTED.
 */
package com.mitazo.uwr6.demo.rfid

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class ConnStateCollector(private val model: RfidViewModel) : FlowCollector<Pair<ConnState, String?>> {
    override suspend fun emit(value: Pair<ConnState, String?>) {
        val c = value.first
        val n = value.second
        val wasConnected = model._state.value.conn == ConnState.CONNECTED
        model._state.update { it.copy(conn = c, connectedName = if (c == ConnState.CONNECTED) n else null) }
        // Refresh runs only on the edge into CONNECTED, so repeated CONNECTED emissions don't
        // query again.
        if (c == ConnState.CONNECTED && !wasConnected) model.refreshAll()
        // Reader settings are stale once the connection is lost.
        if (c == ConnState.DISCONNECTED && wasConnected) {
            model._state.update { it.copy(power = null, region = null, gen2 = null) }
        }
    }
}
