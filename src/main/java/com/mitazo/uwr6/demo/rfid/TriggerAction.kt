/*
 * Lists the two trigger modes, TOGGLE and SINGLE, with no fields or methods.
 */
package com.mitazo.uwr6.demo.rfid

enum class TriggerAction { TOGGLE, SINGLE }
