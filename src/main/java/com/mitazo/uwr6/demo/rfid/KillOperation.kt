/*
 * Returns a deferred kill action; nothing is parsed or checked until the returned lambda runs.
 */
package com.mitazo.uwr6.demo.rfid

/**
 * A rejected password throws when the lambda runs, before withEpcFilter is called.
 */
internal fun killOperation(
    killPwdHex: String,
    controller: RfidController,
    epcFilterHex: String,
): () -> Unit = {
    val kp = Uwr6Protocol.password(killPwdHex, "Kill password")
    // An all-zero kill password cannot kill a tag.
    require(kp.any { it.toInt() != 0 }) {
        "A kill password of 00000000 cannot kill a tag"
    }
    controller.withEpcFilter(epcFilterHex, killFilteredTag(controller, kp))
}
