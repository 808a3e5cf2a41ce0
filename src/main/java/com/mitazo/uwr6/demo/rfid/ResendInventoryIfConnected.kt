package com.mitazo.uwr6.demo.rfid

import kotlin.jvm.internal.Ref

/** One resend tick: re-issue the inventory only while this start is still
 *  the live continuous session and the device is connected. */
internal fun resendInventoryIfConnected(controller: RfidController, session: Ref.IntRef) {
    // Any session mismatch, a non-continuous mode or a dropped connection makes this tick a no-op.
    if (controller.rfSession != session.element ||
        controller.rf != RfidController.Rf.CONTINUOUS ||
        !controller.connected) return
    controller.device.inventory()
    controller.lastCmdAt = controller.now()
}
