package com.mitazo.uwr6.demo.rfid

/** Which channel a tag read came from. */
enum class ReadSource { APP, KEYBOARD, WATCH_KEY }
