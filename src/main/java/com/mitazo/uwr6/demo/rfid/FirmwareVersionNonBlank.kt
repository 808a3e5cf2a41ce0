/*
 * Accepts a version string only if it has a non-whitespace character.
 */
package com.mitazo.uwr6.demo.rfid

internal object FirmwareVersionNonBlank : (String) -> Boolean { override fun invoke(v: String) = v.isNotBlank() }
