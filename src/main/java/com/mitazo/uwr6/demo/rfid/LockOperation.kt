/*
 * Returns a deferred action that parses the access password when run, then locks the EPC-filtered
 * tag.
 */
package com.mitazo.uwr6.demo.rfid

internal fun lockOperation(
    accessPwdHex: String,
    controller: RfidController,
    epcFilterHex: String,
    region: LockRegion,
    op: LockOp,
): () -> Unit = {
    val pwd = Uwr6Protocol.password(accessPwdHex, "Access password")
    controller.withEpcFilter(epcFilterHex, lockFilteredTag(controller, pwd, region, op))
}
