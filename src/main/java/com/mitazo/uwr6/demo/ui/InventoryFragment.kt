package com.mitazo.uwr6.demo.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.mitazo.uwr6.demo.R
import com.mitazo.uwr6.demo.databinding.FragmentInventoryBinding
import com.mitazo.uwr6.demo.export.InventoryExporter
import com.mitazo.uwr6.demo.rfid.ConnState
import com.mitazo.uwr6.demo.rfid.RfidViewModel
import java.io.File
import kotlinx.coroutines.launch

/**
 * Inventory tab: start/stop a continuous inventory, the live tag list and summary, clear,
 * beep on read, and export of the list to Excel or PDF (open, share or save the file).
 */
class InventoryFragment : Fragment() {

    private val vm: RfidViewModel by activityViewModels()
    private var _b: FragmentInventoryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val b get() = _b!!

    private var beeper: Beeper? = null
    // Total reads last rendered; a rise means new reads arrived.
    private var seenReads = 0

    // File waiting for the create-document picker to hand back a target Uri.
    private var pendingSave: File? = null

    /**
     * Launchers are registered as property initializers (before the fragment is created); one per
     * mime type, so the picker offers the right file type.
     */
    private val saveXlsx = saveLauncher(MIME_XLSX)
    private val savePdf = saveLauncher(MIME_PDF)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentInventoryBinding.inflate(inflater, container, false).also { _b = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        beeper = Beeper()
        // Reads already counted before this view existed don't beep.
        seenReads = vm.state.value.totalReads

        val adapter = TagAdapter()
        // Set in code: RecyclerView's XML attributes are not linked in this build.
        b.listTags.layoutManager = LinearLayoutManager(requireContext())
        b.listTags.adapter = adapter

        b.btnInventory.setOnClickListener { vm.toggleInventory() }
        b.btnClear.setOnClickListener { vm.clearTags() }
        b.btnExportExcel.setOnClickListener { export(InventoryExporter.Kind.EXCEL) }
        b.btnExportPdf.setOnClickListener { export(InventoryExporter.Kind.PDF) }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                vm.state.collect { render(it, adapter) }
            }
        }
    }

    private fun render(s: RfidViewModel.UiState, adapter: TagAdapter) {
        // Stop must stay reachable while running, even if the link is not (yet) reported up.
        b.btnInventory.isEnabled = s.conn == ConnState.CONNECTED || s.inventoryRunning
        b.btnInventory.setText(if (s.inventoryRunning) R.string.stop_inventory else R.string.start_inventory)
        listOf(b.btnExportExcel, b.btnExportPdf).forEach { it.isEnabled = s.tags.isNotEmpty() }
        b.txtSummary.text = getString(R.string.inv_summary, s.uniqueCount, s.totalReads, s.readRate)
        // The view model publishes the rows highest count first.
        adapter.submitList(s.tags)
        // One beep per rise of the total; Beeper throttles bursts.
        if (s.totalReads > seenReads && b.swSound.isChecked) beeper?.beep()
        seenReads = s.totalReads
    }

    private fun export(kind: InventoryExporter.Kind) {
        viewLifecycleOwner.lifecycleScope.launch {
            vm.export(kind)
                .onSuccess { showReady(it, mimeOf(kind)) }
                .onFailure { snack(getString(R.string.export_failed, it.message ?: it.toString())) }
        }
    }

    private fun showReady(file: File, mime: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.export_ready_title)
            .setMessage(getString(R.string.export_ready_message, file.name))
            .setPositiveButton(R.string.export_open) { _, _ -> open(file, mime) }
            .setNegativeButton(R.string.export_share) { _, _ -> share(file, mime) }
            .setNeutralButton(R.string.export_save) { _, _ ->
                pendingSave = file
                (if (mime == MIME_XLSX) saveXlsx else savePdf).launch(file.name)
            }
            .show()
    }

    private fun uriOf(file: File) =
        requireContext().let { FileProvider.getUriForFile(it, "${it.packageName}.fileprovider", file) }

    private fun open(file: File, mime: String) {
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uriOf(file), mime)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try { startActivity(intent) } catch (e: ActivityNotFoundException) { snack(getString(R.string.export_no_viewer)) }
    }

    private fun share(file: File, mime: String) {
        val send = Intent(Intent.ACTION_SEND)
            .setType(mime)
            .putExtra(Intent.EXTRA_STREAM, uriOf(file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, file.name))
    }

    private fun saveLauncher(mime: String) =
        registerForActivityResult(ActivityResultContracts.CreateDocument(mime)) { uri ->
            val file = pendingSave
            pendingSave = null
            // A cancelled picker gives no Uri.
            if (uri == null || file == null) return@registerForActivityResult
            runCatching {
                val out = requireContext().contentResolver.openOutputStream(uri) ?: error("Cannot write to $uri")
                out.use { o -> file.inputStream().use { it.copyTo(o) } }
            }
                .onSuccess { snack(getString(R.string.export_saved)) }
                .onFailure { snack(getString(R.string.export_failed, it.message ?: it.toString())) }
        }

    private fun mimeOf(kind: InventoryExporter.Kind) =
        if (kind == InventoryExporter.Kind.EXCEL) MIME_XLSX else MIME_PDF

    private fun snack(m: String) = Snackbar.make(requireView(), m, Snackbar.LENGTH_LONG).show()

    override fun onDestroyView() {
        beeper?.release(); beeper = null
        // Dropping the binding stops the fragment holding the old view tree.
        super.onDestroyView(); _b = null
    }

    private companion object {
        const val MIME_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        const val MIME_PDF = "application/pdf"
    }
}
