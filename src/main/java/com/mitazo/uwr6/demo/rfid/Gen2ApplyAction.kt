package com.mitazo.uwr6.demo.rfid

internal class Gen2ApplyAction(
    private val gen2: Gen2Settings,
    private val controller: RfidController,
) : () -> Unit {
    override fun invoke() {
        // Q is checked before any device call, so bad input changes nothing.
        require(gen2.staticQ in 0..15) { "Q must be 0–15" }
        // Read-modify-write: fetch the device's current query and change only
        // the edited fields.
        val current = controller.call("get query", 3) { QueryGetter(it) }
        current.setSession(Uwr6Protocol.sessionIndex(gen2.session))
        current.setTarget(Uwr6Protocol.targetBit(gen2.target))
        current.setQ(gen2.staticQ)
        // Session, target and Q are sent together in a single set call.
        controller.call("set query", 2) { SetQueryAction(current)(it) }
        // Remember the query that was applied.
        controller.cacheQuery(current!!)
    }
}
