/*
 * Checks InventoryExporter through the view model. After a short inventory of two tags, the Excel
 * file is opened as a zip and its first sheet's XML is searched, and the PDF is decoded as text
 * and searched for each EPC. With no tags, the export must fail with a message and leave the
 * exports cache directory empty.
 */
package com.mitazo.uwr6.demo

import com.mitazo.uwr6.demo.export.InventoryExporter
import com.mitazo.uwr6.demo.rfid.BleDevice
import com.mitazo.uwr6.demo.rfid.ConnState
import com.mitazo.uwr6.demo.rfid.RfidViewModel
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 6: the inventory exported as .xlsx and .pdf. */
@RunWith(RobolectricTestRunner::class)
class ExportTest {
    @Before fun setUp() = Phone.setUp()
    @After fun tearDown() = Phone.tearDown()

    @Test
    fun exportsTheInventoryAsExcelAndPdf() {
        Phone.watch.putTag(A, -50, "00000000", "00000000")
        Phone.watch.putTag(B, -60, "00000000", "00000000")
        val vm = RfidViewModel(Phone.app)
        vm.connect(BleDevice(Phone.WATCH_NAME, Phone.WATCH_ADDRESS, -50))
        Phone.waitFor { vm.state.value.conn == ConnState.CONNECTED && vm.state.value.gen2 != null }
        vm.toggleInventory()
        Phone.waitFor { vm.state.value.tags.size == 2 && vm.state.value.totalReads >= 6 }
        vm.stopInventory()
        Phone.waitFor { !vm.state.value.inventoryRunning }
        // The tags are taken after the inventory has stopped, so their counts cannot change before
        // the files are written and compared.
        val tags = vm.state.value.tags

        val xlsx = runBlocking { vm.export(InventoryExporter.Kind.EXCEL) }.getOrThrow()
        // An .xlsx file is a zip, and the first worksheet's XML holds the cell values as text, so
        // plain string searches are enough.
        val sheet = ZipFile(xlsx).use { it.getInputStream(it.getEntry("xl/worksheets/sheet1.xml")).reader().readText() }
        assertTrue(sheet.contains(">${Phone.WATCH_NAME}</t>"))
        tags.forEach { t ->
            // Column C of the EPC's row holds its read count as a number.
            val row = sheet.split("<row").single { it.contains(">${t.epc}</t>") }
            // With no t attribute before <v>, the cell is stored as a number, unlike the EPC's
            // text cell.
            assertTrue(row, row.contains(Regex("r=\"C\\d+\" s=\"0\"><v>${t.count}</v>")))
        }

        val pdf = runBlocking { vm.export(InventoryExporter.Kind.PDF) }.getOrThrow()
        // The content streams are plain text: each shown string is "(text) Tj".
        val text = pdf.readBytes().toString(charset("windows-1252"))
        assertTrue(text.startsWith("%PDF-1.4") && text.endsWith("%%EOF\n"))
        tags.forEach { assertTrue(text.contains("(${it.epc}) Tj")) }
        // Exactly these two files remain, so each export wrote one file and nothing else was left
        // there.
        assertEquals(setOf(xlsx, pdf), exports().toSet())
    }

    @Test
    fun noTagsNoFile() {
        val r = runBlocking { RfidViewModel(Phone.app).export(InventoryExporter.Kind.EXCEL) }
        assertEquals("No tags to export yet", r.exceptionOrNull()?.message)
        assertEquals(emptyList<File>(), exports())
    }

    /**
     * listFiles gives null when the directory does not exist, and orEmpty turns that into an empty
     * list, as noTagsNoFile expects.
     */
    private fun exports() = File(Phone.app.cacheDir, "exports").listFiles().orEmpty().toList()

    private companion object {
        const val A = "E2000000000000000000A001"
        const val B = "E2000000000000000000B002"
    }
}
