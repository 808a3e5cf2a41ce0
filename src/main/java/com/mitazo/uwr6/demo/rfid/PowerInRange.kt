/*
 * Accepts power values from 5 to 33 inclusive, so 4 and 34 fail.
 */
package com.mitazo.uwr6.demo.rfid

internal object PowerInRange : (Int) -> Boolean { override fun invoke(v: Int) = v in 5..33 }
