/*
 * Turns the Tag ops form into RfidViewModel calls. The spinners are filled from the enum value
 * lists, and each button reads the fields when it is clicked and calls the view model's read,
 * write, lock or kill. A collector of the view model's state enables the buttons and shows the
 * last read while the view is at least STARTED. The binding _b exists only between onCreateView
 * and onDestroyView, so every helper that touches b must run inside that window.
 */
package com.mitazo.uwr6.demo.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.mitazo.uwr6.demo.R
import com.mitazo.uwr6.demo.databinding.FragmentTagopsBinding
import com.mitazo.uwr6.demo.rfid.ConnState
import com.mitazo.uwr6.demo.rfid.LockOp
import com.mitazo.uwr6.demo.rfid.LockRegion
import com.mitazo.uwr6.demo.rfid.MemBank
import com.mitazo.uwr6.demo.rfid.RfidViewModel
import kotlinx.coroutines.launch

/**
 * Tag ops tab: read and write words of a tag's memory bank, lock / unlock / permalock a region,
 * and kill a tag after a warning; an optional EPC filter picks the tag.
 */
class TagOpsFragment : Fragment() {

    private val vm: RfidViewModel by activityViewModels()
    private var _b: FragmentTagopsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val b get() = _b!!

    // Same order as the spinner entries.
    private val banks = MemBank.values().toList()
    private val regions = LockRegion.values().toList()
    private val ops = LockOp.values().toList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentTagopsBinding.inflate(inflater, container, false).also { _b = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        b.spBank.adapter = spinner(banks.map { it.name })
        b.spLockRegion.adapter = spinner(regions.map { it.name })
        b.spLockOp.adapter = spinner(ops.map { it.name })

        // A blank or non-numeric address / count is passed on as -1, so the controller's range
        // check answers with its message and the watch is not asked.
        b.btnRead.setOnClickListener {
            // Bank, address and count are read at the moment of the click. The access password
            // goes as trimmed text, which may be empty.
            vm.readMemory(pick(b.spBank, banks), number(b.edWordAddr), number(b.edWordCount), epc(), text(b.edAccessPwd))
        }
        b.btnWrite.setOnClickListener {
            vm.writeMemory(pick(b.spBank, banks), number(b.edWordAddr), text(b.edData), epc(), text(b.edAccessPwd))
        }
        b.btnLock.setOnClickListener {
            vm.lock(pick(b.spLockRegion, regions), pick(b.spLockOp, ops), text(b.edAccessPwd), epc())
        }
        b.btnKill.setOnClickListener {
            // Taken now, so the dialog acts on what was entered when Kill was pressed.
            val pwd = text(b.edKillPwd)
            val epc = epc()
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(R.string.kill_warning)
                .setPositiveButton(R.string.kill) { _, _ -> vm.kill(pwd, epc) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }

        // The collection is tied to the view's lifecycle: repeatOnLifecycle cancels it when the
        // view stops and restarts it on start, and it ends with the view. Because of this, render
        // never runs against a nulled binding.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                vm.state.collect { render(it) }
            }
        }
    }

    private fun render(s: RfidViewModel.UiState) {
        // Like the Settings tab: a connection, no pending command and no running inventory.
        val canRun = s.conn == ConnState.CONNECTED && !s.busy && !s.inventoryRunning
        // All four buttons share one rule, so while an inventory is running none of them can send
        // a tag command.
        listOf(b.btnRead, b.btnWrite, b.btnLock, b.btnKill).forEach { it.isEnabled = canRun }
        // A null lastRead clears the result text, so an old result is not left on screen.
        b.txtReadResult.text = s.lastRead ?: ""
    }

    private fun text(e: EditText) = e.text.toString().trim()

    /**
     * For example, "abc" or an empty field gives -1, and " 12 " gives 12 after trimming.
     */
    private fun number(e: EditText) = text(e).toIntOrNull() ?: -1

    /**
     * Blank means no EPC filter.
     */
    private fun epc() = text(b.edEpcFilter).takeIf { it.isNotEmpty() }

    // selectedItemPosition is -1 when nothing is selected; coercing falls back to the first entry.
    private fun <T> pick(sp: Spinner, items: List<T>) = items[sp.selectedItemPosition.coerceAtLeast(0)]

    private fun spinner(items: List<String>) =
        ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, items)

    override fun onDestroyView() {
        // Dropping the binding stops the fragment holding the old view tree.
        super.onDestroyView(); _b = null
    }
}
