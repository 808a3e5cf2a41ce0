package com.mitazo.uwr6.demo.rfid

import java.util.Locale

/**
 * Protocol helpers: device-name matching, trigger keys, region tables and command field encoders.
 */
object Uwr6Protocol {

    // Key codes of the trigger buttons.
    val TRIGGER_KEYS = setOf(131, 132)

    // Device names recognised as a watch of the supported family.
    val WATCH_NAME_PREFIXES = listOf(DEFAULT_WATCH_NAME, "Handheld_A6", "Handheld_A5", "Handheld_A2")
    const val DEFAULT_WATCH_NAME = "Wearable U6 BLE"
    /**
     * Prefix match, so names with extra trailing text still qualify. Null never matches.
     */
    fun isWatchName(name: String?): Boolean =
        name != null && WATCH_NAME_PREFIXES.any { name.startsWith(it) }
    /**
     * Narrower than isWatchName: the Handheld names return false here.
     */
    fun isUwr6Name(name: String?): Boolean = name != null && name.startsWith(DEFAULT_WATCH_NAME)

    const val POWER_MIN_DBM = 16
    const val POWER_MAX_DBM = 26

    const val EPC_MASK_START_BYTES = 4

    /**
     * Channel i sits at baseMhz + i * stepMhz. For example, EU channel 1 is 865.1 + 0.2 = 865.3
     * MHz.
     */
    enum class Region(val code: Int, val label: String, val baseMhz: Double, val stepMhz: Double, val channels: Int) {
        EU(3, "Europe / India 865–868 MHz", 865.1, 0.2, 15),
        US(2, "US / FCC 902–928 MHz", 902.25, 0.5, 52),
        CHINA_920(1, "China 920–925 MHz", 920.125, 0.25, 20),
        CHINA_840(4, "China 840–845 MHz", 840.125, 0.25, 20),
        KOREA(6, "Korea 917–923 MHz", 917.1, 0.2, 30);

        fun channelMhz(index: Int): Double = baseMhz + index * stepMhz
        /** "Ch 1 · 865.3 MHz" — value formatted then trailing zeros stripped, no float artifacts. */
        fun channelLabel(index: Int): String {
            // Rounding to three decimals drops binary noise, so 917.1 + 0.2 prints as 917.3.
            // toPlainString keeps a whole value such as 900 out of 9E+2 notation.
            val v = java.math.BigDecimal(String.format(Locale.US, "%.3f", channelMhz(index)))
                .stripTrailingZeros()
                .toPlainString()
            return "Ch $index · $v MHz"
        }
        companion object {
            /**
             * Returns null for an unknown code rather than throwing.
             */
            fun fromCode(code: Int): Region? = values().firstOrNull { it.code == code }
        }
    }

    // ── Gen2 session / target ────────────────────────────
    fun sessionIndex(name: String): Int {
        // A bare digit such as "2" also passes, because removePrefix leaves it unchanged.
        val n = name.removePrefix("Session").toIntOrNull()
        require(n != null && n in 0..3) { "Session must be Session0..Session3" }
        return n
    }
    /** 0 = A, any other value = B. */
    fun targetName(raw: Int): String = if (raw != 0) "B" else "A"
    /**
     * Only "A" and "B" are accepted, while targetName maps any non-zero value to B.
     */
    fun targetBit(name: String): Int = when (name) {
        "A" -> 0
        "B" -> 1
        else -> throw IllegalArgumentException("Target must be A or B")
    }
    /** Session clamped to 0..3, paired with the query-target value (4 for B, 0 for A). */
    fun selectTargetAndAction(session: Int, queryTargetB: Boolean): Pair<Int, Int> =
        session.coerceIn(0, 3) to (if (queryTargetB) 0x04 else 0x00)

    private const val HEX = "0123456789ABCDEF"

    fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // Masking with 0xFF turns a negative byte such as -1 into FF, never a sign-extended
            // value.
            val v = b.toInt() and 0xFF
            sb.append(HEX[v ushr 4]).append(HEX[v and 0x0F])
        }
        return sb.toString()
    }

    fun hexToBytes(hex: String, what: String = "Hex value"): ByteArray {
        val s = hex.replace(" ", "").uppercase(Locale.US)
        require(s.length % 2 == 0) { "$what must have an even number of hex digits" }
        // Validating first guarantees that indexOf below never returns -1.
        require(s.all { it in HEX }) { "$what may contain only 0-9 and A-F" }
        return ByteArray(s.length / 2) { i ->
            ((HEX.indexOf(s[i * 2]) shl 4) or HEX.indexOf(s[i * 2 + 1])).toByte()
        }
    }

    /** Password → 4 bytes; empty defaults to all-zeros. */
    fun password(hex8: String, what: String = "Password"): ByteArray {
        // The length check counts inner spaces, so "0000 0000" fails even though hexToBytes would
        // strip the space.
        val t = hex8.trim().ifEmpty { "00000000" }
        require(t.length == 8) { "$what must be exactly 8 hex digits" }
        return hexToBytes(t, what)
    }

    /** EPC filter mask → 1..31 bytes (62 hex digits). */
    fun epcMask(hex: String): ByteArray {
        val b = hexToBytes(hex.trim(), "EPC filter")
        // Blank input decodes to zero bytes, so it is rejected here rather than in hexToBytes.
        require(b.isNotEmpty()) { "EPC filter is empty" }
        require(b.size <= 31) { "EPC filter is too long (max 62 hex digits)" }
        return b
    }

    /** Write data → whole words (multiple of 4 hex digits / 2 bytes), max 8 words = 16 bytes. */
    fun writeWords(hex: String): ByteArray {
        val s = hex.replace(" ", "")
        require(s.isNotEmpty() && s.length % 4 == 0) { "Data must be whole words (multiples of 4 hex digits)" }
        val b = hexToBytes(s, "Data")
        require(b.size <= MAX_WRITE_WORDS * 2) { "Write at most 8 words at a time" }
        return b
    }

    /** Clamp a raw RSSI to -128..-1 dBm. */
    fun rssi(raw: Int): Int = raw.coerceIn(-128, -1)

    fun bankCode(bank: MemBank): Int = when (bank) {
        MemBank.RESERVED -> 0; MemBank.EPC -> 1; MemBank.TID -> 2; MemBank.USER -> 3
    }
    // Lock area codes.
    fun lockArea(region: LockRegion): Int = when (region) {
        LockRegion.KILL_PWD -> 0; LockRegion.ACCESS_PWD -> 1; LockRegion.EPC -> 2
        LockRegion.TID -> 3; LockRegion.USER -> 4
    }
    // Lock type codes: 0 = unlock, 2 = lock, 3 = permalock.
    fun lockType(op: LockOp): Int = when (op) {
        // Code 1 is never produced.
        LockOp.UNLOCK -> 0; LockOp.LOCK -> 2; LockOp.PERMALOCK -> 3
    }

    /** Max words per read / write. */
    const val MAX_READ_WORDS = 32
    const val MAX_WRITE_WORDS = 8

    // Select-tag modes.
    const val SELECT_OFF = 1
    const val SELECT_TAG_OPS = 2
    /**
     * The numeric values do not follow declaration order: SELECT_ALWAYS is 0.
     */
    const val SELECT_ALWAYS = 0
}
