/*
 * Accepts a battery array only if it has two or more entries and its first entry lies in 0..100.
 */
package com.mitazo.uwr6.demo.rfid

internal object BatteryArrayCheck : (IntArray) -> Boolean {
    override fun invoke(arr: IntArray) = arr.size >= 2 && arr[0] in 0..100
}
