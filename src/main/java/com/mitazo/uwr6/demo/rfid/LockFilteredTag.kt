package com.mitazo.uwr6.demo.rfid

/** Runs the lock as a device call once the EPC filter is in place. */
internal fun lockFilteredTag(
    controller: RfidController,
    pwd: ByteArray,
    region: LockRegion,
    op: LockOp,
): () -> Unit = {
    controller.call("lock", 1, block = lockTag(pwd, region, op))
}
