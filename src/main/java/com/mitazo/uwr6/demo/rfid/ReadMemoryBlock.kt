package com.mitazo.uwr6.demo.rfid

/**
 * Read a word range from the EPC-filtered (selected) tag as one
 * [RfidController.call] and return it as hex.
 */
internal class ReadMemoryBlock(
    private val controller: RfidController,
    private val wordCount: Int,
    private val bank: MemBank,
    private val wordAddress: Int,
    private val pwd: ByteArray,
) : () -> String {
    override fun invoke(): String {
        // A result whose size is not wordCount * 2 bytes fails the length check.
        val data = controller.call(
            "read",
            2,
            ReadMemoryLengthCheck(wordCount),
            ReadTagAction(bank, wordAddress, wordCount, pwd),
        )
        // A null result throws NullPointerException here instead of returning hex.
        return Uwr6Protocol.toHex(data!!)
    }
}
