package com.mitazo.uwr6.demo.rfid

/** True when the code maps to a known region. */
private val regionCodeExists = { code: Int -> Uwr6Protocol.Region.fromCode(code) != null }
