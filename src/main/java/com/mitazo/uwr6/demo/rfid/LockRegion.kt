package com.mitazo.uwr6.demo.rfid

/** The memory regions a lock operation can target. */
enum class LockRegion { EPC, TID, USER, ACCESS_PWD, KILL_PWD }
