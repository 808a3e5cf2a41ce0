package com.mitazo.uwr6.demo.rfid

/** Runs the kill as a device call once the EPC filter is in place. */
internal fun killFilteredTag(
    controller: RfidController,
    kp: ByteArray,
): () -> Unit = { controller.call("kill", 1, block = killTag(kp)) }
