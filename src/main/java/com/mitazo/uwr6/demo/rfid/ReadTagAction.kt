package com.mitazo.uwr6.demo.rfid

import com.example.handheld.lib.Device

/** SDK action for [ReadMemoryBlock]: read the word range from the selected tag. */
internal class ReadTagAction(
    private val bank: MemBank,
    private val wordAddress: Int,
    private val wordCount: Int,
    private val pwd: ByteArray,
) : (Device) -> ByteArray {
    /**
     * The bank goes out as its protocol code; wordCount counts 16-bit words, not bytes.
     */
    override fun invoke(device: Device) =
        device.readTag(Uwr6Protocol.bankCode(bank), wordAddress, wordCount, pwd)
}
