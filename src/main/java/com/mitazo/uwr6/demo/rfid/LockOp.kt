package com.mitazo.uwr6.demo.rfid

/** The three EPC Gen2 lock actions. */
enum class LockOp { LOCK, UNLOCK, PERMALOCK }
