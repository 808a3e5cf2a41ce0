/*
 * Pairs a connection state with an optional name, returning both unchanged.
 */
package com.mitazo.uwr6.demo.rfid

class ConnAndNameCombiner : suspend (ConnState, String?) -> Pair<ConnState, String?> {
    override suspend fun invoke(c: ConnState, n: String?) = c to n
}
