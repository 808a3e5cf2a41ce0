package com.mitazo.uwr6.demo.rfid

/** Connection state. */
enum class ConnState { DISCONNECTED, CONNECTING, CONNECTED }
