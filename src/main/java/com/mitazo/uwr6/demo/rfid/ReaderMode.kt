package com.mitazo.uwr6.demo.rfid

/** Reader mode: PASSIVE or ACTIVE. */
enum class ReaderMode { PASSIVE, ACTIVE }
