/*
 * Checks the address and parses the data and password, then runs a single write call on the
 * controller within an EPC filter scope.
 */
package com.mitazo.uwr6.demo.rfid

/** Writes hex data words into a tag memory bank under an EPC filter. */
class WriteMemoryAction(
    private val wordAddress: Int,
    private val dataHex: String,
    private val accessPwdHex: String,
    private val controller: RfidController,
    private val epcFilterHex: String,
    private val bank: MemBank,
) : () -> Unit {
    override fun invoke() {
        require(wordAddress >= 0) { "Word address must be 0 or more" }
        // Parsing happens before the filter is applied, so bad input fails before the reader is
        // touched.
        val data = Uwr6Protocol.writeWords(dataHex)
        val pwd = Uwr6Protocol.password(accessPwdHex, "Access password")
        controller.withEpcFilter(epcFilterHex) {
            controller.call("write", 1) {
                // Half of data's size is passed as the length, so 8 entries give 4.
                it.writeTag(Uwr6Protocol.bankCode(bank), wordAddress, data.size / 2, pwd, data)
            }
        }
    }
}
