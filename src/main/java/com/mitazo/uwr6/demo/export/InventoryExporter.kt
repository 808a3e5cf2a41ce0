package com.mitazo.uwr6.demo.export

import android.content.Context
import com.mitazo.uwr6.demo.rfid.TagRow
import java.io.File

/** Writes the inventory report into the FileProvider's exports folder. Blocking: call off the main thread. */
object InventoryExporter {

    enum class Kind { EXCEL, PDF }

    /** Writes [rows] as cacheDir/exports/<[InventoryReport.fileStem]>.xlsx or .pdf and returns that file. */
    fun export(context: Context, kind: Kind, rows: List<TagRow>, meta: ExportMeta): File {
        // The report is built before the file is opened, so a failure there leaves no file.
        val (ext, write) = when (kind) {
            Kind.EXCEL -> ".xlsx" to InventoryReport.workbook(rows, meta)::writeTo
            Kind.PDF -> ".pdf" to pdf(rows, meta)::writeTo
        }
        val dir = File(context.cacheDir, "exports").apply { mkdirs() }
        return File(dir, InventoryReport.fileStem(meta) + ext).also { f -> f.outputStream().use { write(it) } }
    }

    // The workbook's content as text: title, session block, then the tag table.
    private fun pdf(tags: List<TagRow>, meta: ExportMeta): PdfWriter {
        val rows = InventoryReport.ordered(tags)
        val pdf = PdfWriter()
        pdf.line(16.0, 40.0 to InventoryReport.TITLE, boldCols = 1)
        pdf.line(10.0)
        listOf(
            "Reader" to (meta.reader ?: "-"),
            "Mode" to meta.mode,
            "Session started" to InventoryReport.timestamp(meta.sessionStartMs, meta.tz),
            "Exported" to InventoryReport.timestamp(meta.exportedMs, meta.tz),
            "Time zone" to InventoryReport.tzLabel(meta.tz, meta.exportedMs),
            "Unique tags" to rows.size.toString(),
            "Total reads" to rows.sumOf { it.count }.toString(),
        ).forEach { (k, v) -> pdf.line(10.0, 40.0 to k, 140.0 to v, boldCols = 1) }
        pdf.line(10.0)
        // Column x positions in pt for #, EPC, Reads, RSSI, First seen, Last seen.
        val xs = doubleArrayOf(40.0, 66.0, 220.0, 260.0, 345.0, 450.0)
        fun cols(vararg s: String) = s.mapIndexed { i, t -> xs[i] to t }.toTypedArray()
        pdf.line(9.0, *cols("#", "EPC", "Reads", "Last RSSI (dBm)", "First seen", "Last seen"), boldCols = 6)
        rows.forEachIndexed { i, t ->
            pdf.line(9.0, *cols("${i + 1}", t.epc, "${t.count}", "${t.lastRssi}",
                InventoryReport.timestamp(t.firstSeenMs, meta.tz), InventoryReport.timestamp(t.lastSeenMs, meta.tz)))
        }
        return pdf
    }
}
