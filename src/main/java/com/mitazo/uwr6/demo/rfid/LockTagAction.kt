package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

/** Locks or unlocks the given region of the filtered tag. */
internal fun lockTag(pwd: ByteArray, region: LockRegion, op: LockOp): (Device) -> Unit =
    { dev: Device ->
        dev.lockTag(
            pwd,
            Uwr6Protocol.lockArea(region),
            Uwr6Protocol.lockType(op),
        )
    }
