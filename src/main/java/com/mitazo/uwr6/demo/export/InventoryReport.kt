package com.mitazo.uwr6.demo.export

import com.mitazo.uwr6.demo.rfid.TagRow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Builds the inventory [XlsxWriter]: a session block in the header,
 * followed by one row per tag.
 */
object InventoryReport {

    const val TITLE = "Mitazo UWR6 — Inventory export"

    /** [tags] in "as received" order: first seen ascending, EPC as tiebreak.
     *  Returns a new list; [tags] stays untouched. */
    fun ordered(tags: List<TagRow>): List<TagRow> =
        tags.sortedWith(compareBy<TagRow> { it.firstSeenMs }.thenBy { it.epc })

    /**
     * Filename stem "UWR6-inventory-YYYYMMDD-HHMMSS", stamped with the
     * export time in the export's time zone.
     */
    fun fileStem(meta: ExportMeta): String =
        "UWR6-inventory-${pattern("yyyyMMdd-HHmmss", meta.tz).format(Date(meta.exportedMs))}"

    /** Wall-time stamp "YYYY-MM-DD HH:MM:SS" in [tz]. */
    fun timestamp(ms: Long, tz: TimeZone): String =
        pattern("yyyy-MM-dd HH:mm:ss", tz).format(Date(ms))

    /** Human label of [tz] at [atMs], e.g. "GMT+02:00 (Central European
     *  Summer Time)"; the offset and name follow DST at that instant. */
    fun tzLabel(tz: TimeZone, atMs: Long): String {
        // The offset includes DST at atMs. For example, 7_200_000 ms becomes 120 minutes and
        // "GMT+02:00", and -12_600_000 ms becomes "GMT-03:30".
        val off = tz.getOffset(atMs).div(MIN_MS).toInt().let { m ->
            val sign = if (m < 0) '-' else '+'
            // The sign is printed on its own, so hours and minutes come from the absolute value.
            val a = kotlin.math.abs(m)
            "GMT%c%02d:%02d".format(Locale.US, sign, a / 60, a % 60)
        }
        // The daylight flag is taken at the same instant, so the name matches the offset.
        return "$off (${tz.getDisplayName(tz.inDaylightTime(Date(atMs)), TimeZone.LONG, Locale.US)})"
    }

    // Milliseconds in a minute.
    private const val MIN_MS = 60_000L

    fun workbook(tags: List<TagRow>, meta: ExportMeta): XlsxWriter {
        val rows = ordered(tags)
        val x = XlsxWriter("Inventory", meta.tz)
        // Six widths, one for each column of the tag header below.
        x.columnWidths(16.0, 34.0, 9.0, 16.0, 21.0, 21.0)

        x.row(XlsxWriter.Cell.Text(TITLE, XlsxWriter.Style.TITLE))
        x.blankRow()
        fun label(s: String) = XlsxWriter.Cell.Text(s, XlsxWriter.Style.BOLD)
        x.row(label("Reader"), XlsxWriter.Cell.Text(meta.reader ?: "-"))
        x.row(label("Mode"), XlsxWriter.Cell.Text(meta.mode))
        x.row(label("Session started"),
            XlsxWriter.Cell.Time(meta.sessionStartMs, XlsxWriter.Style.DATE_LEFT))
        x.row(label("Exported"),
            XlsxWriter.Cell.Time(meta.exportedMs, XlsxWriter.Style.DATE_LEFT))
        // The label uses the export instant, so a DST change during the session does not show
        // here.
        x.row(label("Time zone"),
            XlsxWriter.Cell.Text(tzLabel(meta.tz, meta.exportedMs)))
        // With no tags, both counts are 0 and only the header row follows.
        x.row(label("Unique tags"), XlsxWriter.Cell.Num(rows.size, XlsxWriter.Style.NUM_LEFT))
        x.row(label("Total reads"),
            XlsxWriter.Cell.Num(rows.sumOf { it.count }, XlsxWriter.Style.NUM_LEFT))
        x.blankRow()
        x.header("#", "EPC", "Reads", "Last RSSI (dBm)", "First seen", "Last seen")
        // Numbering starts at 1 and follows the sorted order, not the input order.
        rows.forEachIndexed { i, t ->
            x.row(
                XlsxWriter.Cell.Num(i + 1, XlsxWriter.Style.NUM_LEFT),
                XlsxWriter.Cell.Text(t.epc),
                XlsxWriter.Cell.Num(t.count),
                XlsxWriter.Cell.Num(t.lastRssi),
                XlsxWriter.Cell.Time(t.firstSeenMs),
                XlsxWriter.Cell.Time(t.lastSeenMs),
            )
        }
        return x
    }

    // A fresh US-locale formatter per call, set to [tz].
    private fun pattern(p: String, tz: TimeZone): SimpleDateFormat =
        SimpleDateFormat(p, Locale.US).apply { timeZone = tz }
}
