/*
 * Builds the battery label, with charging taking precedence, so 12 % while charging reads "12 % ·
 * charging".
 */
package com.mitazo.uwr6.demo.ui

import com.mitazo.uwr6.demo.rfid.BatteryState

/** Human-friendly battery line, e.g. "78 % · charging" / "12 % · low". */
fun batteryText(b: BatteryState): String = buildString {
    append("${b.level} %")
    when {
        b.charging == true -> append(" · charging")
        b.level < 15 -> append(" · low")
    }
}
