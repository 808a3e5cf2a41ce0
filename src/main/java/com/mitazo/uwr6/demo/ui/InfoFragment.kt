/*
 * Displays the reader details held in the shared activity-scoped RfidViewModel as an aligned text
 * block, and lets the user request a fresh read. onViewCreated wires the refresh button, then
 * collects UI state while the view is at least started. Every emission re-renders the text and the
 * button's enabled state.
 */
package com.mitazo.uwr6.demo.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.mitazo.uwr6.demo.databinding.FragmentInfoBinding
import com.mitazo.uwr6.demo.rfid.ConnState
import com.mitazo.uwr6.demo.rfid.ReaderInfo
import com.mitazo.uwr6.demo.rfid.RfidViewModel
import kotlinx.coroutines.launch

class InfoFragment : Fragment() {

    private var _b: FragmentInfoBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val b get() = _b!!
    private val vm: RfidViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentInfoBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        b.btnRefreshInfo.setOnClickListener { vm.refreshInfo() }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled below STARTED and restarted on return, so updates never
            // touch a stopped view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                vm.state.collect { s ->
                    val connected = s.conn == ConnState.CONNECTED
                    b.btnRefreshInfo.isEnabled = connected && !s.busy && !s.inventoryRunning
                    b.txtInfo.text = when {
                        // Stored info wins over the connection check, so it is shown whenever
                        // state holds it, connected or not.
                        s.info != null -> render(s.info, s)
                        connected -> "Tap Refresh to read the watch's info."
                        else -> "Connect to a watch."
                    }
                }
            }
        }
    }

    private fun render(i: ReaderInfo, s: RfidViewModel.UiState): String = buildString {
        appendLine("Model               : ${i.model}")
        appendLine("Watch firmware      : ${i.watchFirmware}")
        appendLine("UHF module firmware : ${i.uhfFirmware}")
        appendLine("MCU version         : ${i.mcuVersion}")
        appendLine("Battery             : ${s.battery?.let { batteryText(it) } ?: "—"}")
        appendLine("Bluetooth address   : ${i.address}")
        appendLine("Last watch key      : ${s.lastKey ?: "—"}")
        append("Supported protocols : ${i.protocols}")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no views after they are destroyed.
        _b = null
    }
}
