package com.mitazo.uwr6.demo.rfid

/**
 * SDK test for [ReadMemoryBlock] — expected byte length of the read result
 * (`wordCount * 2`, since one UHF word is one 16-bit word = 2 bytes).
 */
internal class ReadMemoryLengthCheck(private val wordCount: Int) : (ByteArray) -> Boolean {
    /**
     * Only an exact size passes, so 4 words must give exactly 8 bytes.
     */
    override fun invoke(data: ByteArray) = data.size == wordCount * 2
}
