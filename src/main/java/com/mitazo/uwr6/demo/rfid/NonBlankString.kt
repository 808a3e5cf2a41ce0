/*
 * Accepts strings with at least one non-whitespace character; empty strings fail.
 */
package com.mitazo.uwr6.demo.rfid

private object NonBlankString : (String) -> Boolean { override fun invoke(v: String) = v.isNotBlank() }
