package com.mitazo.uwr6.demo.export

import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.Locale

/**
 * The project's own minimal PDF 1.4 writer: A4 pages of text lines in Helvetica and
 * Helvetica-Bold (WinAnsi; other characters print as '?'). A new page starts when a line
 * no longer fits.
 */
class PdfWriter {
    private val pages = mutableListOf<StringBuilder>()
    private var y = 0.0

    /**
     * One line of [size] pt text; each of [cols] is (x in pt from the left edge, text), the
     * first [boldCols] of them in bold. No columns: an empty line.
     */
    fun line(size: Double, vararg cols: Pair<Double, String>, boldCols: Int = 0) {
        val h = size * 1.4
        if (pages.isEmpty() || y - h < MARGIN) { pages += StringBuilder(); y = HEIGHT - MARGIN }
        y -= h
        cols.forEachIndexed { i, (x, s) ->
            val t = s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
            pages.last().append("BT /${if (i < boldCols) "F2" else "F1"} $size Tf $x $y Td ($t) Tj ET\n")
        }
    }

    /** Writes the document to [out]; [out] stays open. */
    fun writeTo(out: OutputStream) {
        if (pages.isEmpty()) pages += StringBuilder()
        val buf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: ByteArray) {
            offsets += buf.size()
            buf.write("${offsets.size} 0 obj\n".toByteArray(CP))
            buf.write(body)
            buf.write("\nendobj\n".toByteArray(CP))
        }
        fun obj(body: String) = obj(body.toByteArray(CP))
        buf.write("%PDF-1.4\n".toByteArray(CP))
        // Objects 1-4 are fixed; page i then has its page at 5 + 2i and its content at 6 + 2i.
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${5 + 2 * it} 0 R" }}] /Count ${pages.size} >>")
        obj("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>")
        obj("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>")
        pages.forEachIndexed { i, p ->
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $WIDTH $HEIGHT] " +
                "/Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents ${6 + 2 * i} 0 R >>")
            val content = p.toString().toByteArray(CP)
            obj("<< /Length ${content.size} >>\nstream\n".toByteArray(CP) + content + "endstream".toByteArray(CP))
        }
        val xref = buf.size()
        buf.write(buildString {
            append("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
            offsets.forEach { append("%010d 00000 n \n".format(Locale.US, it)) }
            append("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        }.toByteArray(CP))
        buf.writeTo(out)
    }

    private companion object {
        val CP = charset("windows-1252")
        const val WIDTH = 595.0
        const val HEIGHT = 842.0
        const val MARGIN = 40.0
    }
}
