package com.mitazo.uwr6.demo.rfid

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/** Re-sends the inventory every round (at least 300 ms apart) on the
 *  SDK context while the scope is active. */
internal suspend fun CoroutineScope.resendLoop(
    roundMs: Int,
    controller: RfidController,
    session: Ref.IntRef,
) {
    while (isActive) {
        // The 300 ms floor stops a zero or negative roundMs from spinning; roundMs 100 waits 300.
        delay(roundMs.toLong().coerceAtLeast(300))
        withContext(controller.sdk) {
            resendInventoryIfConnected(controller, session)
        }
    }
}
