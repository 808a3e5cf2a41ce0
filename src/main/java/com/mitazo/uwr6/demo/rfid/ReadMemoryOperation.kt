package com.mitazo.uwr6.demo.rfid

/**
 * Validates the read request, parses the access password and runs
 * [ReadMemoryBlock] with the EPC filter applied.
 */
internal class ReadMemoryOperation(
    private val wordAddress: Int,
    private val wordCount: Int,
    private val accessPwdHex: String,
    private val controller: RfidController,
    private val epcFilterHex: String,
    private val bank: MemBank,
) : () -> String {

    /**
     * All checks run before the password is parsed and before the controller is used.
     */
    override fun invoke(): String {
        require(wordAddress >= 0) { "Word address must be 0 or more" }
        // At most 32 words, so one read returns at most 64 bytes.
        require(wordCount in 1..Uwr6Protocol.MAX_READ_WORDS) { "Word count must be 1–32" }
        val pwd = Uwr6Protocol.password(accessPwdHex, "Access password")

        // The read runs with the EPC filter set up by withEpcFilter.
        return controller.withEpcFilter(epcFilterHex, ReadMemoryBlock(controller, wordCount, bank, wordAddress, pwd))
    }
}
