/*
 * Accepts strings whose first character has code 0x01; empty strings fail.
 */
package com.mitazo.uwr6.demo.rfid

internal object UhfPrefixMatch : (String) -> Boolean { override fun invoke(v: String) = v.startsWith(0x01.toChar()) }
