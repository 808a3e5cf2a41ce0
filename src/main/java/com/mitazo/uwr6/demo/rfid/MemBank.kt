package com.mitazo.uwr6.demo.rfid

/** The four EPC Gen2 UHF memory banks. */
enum class MemBank {
    /**
     * Ordinals 0–3 match the Gen2 bank numbers, so keep this order.
     */
    RESERVED, EPC, TID, USER;
}
