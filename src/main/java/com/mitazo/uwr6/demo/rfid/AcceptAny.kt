/*
 * Predicate that accepts every value, null included, by returning true.
 */
package com.mitazo.uwr6.demo.rfid

private object AcceptAny : (Any?) -> Boolean { override fun invoke(it: Any?) = true }
