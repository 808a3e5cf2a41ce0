/*
 * Hosts the four tab screens and a connection header, and sends the connect button through a chain
 * of checks (runtime permissions, Bluetooth on, location usable) before opening a device-scan
 * bottom sheet. The permission and enable-Bluetooth result callbacks re-enter that chain, so each
 * grant resumes from the first unmet check. While the activity is started, the ViewModel's state
 * is rendered into the header and the scan sheet, and its events are shown as snackbars. The sheet
 * and its binding are non-null only while the sheet is open; render uses them to decide whether to
 * refresh the device list.
 */
package com.mitazo.uwr6.demo.ui

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import com.mitazo.uwr6.demo.BleRequirements
import com.mitazo.uwr6.demo.R
import com.mitazo.uwr6.demo.databinding.ActivityMainBinding
import com.mitazo.uwr6.demo.databinding.SheetScanBinding
import com.mitazo.uwr6.demo.ime.RfidKeyboardService
import com.mitazo.uwr6.demo.rfid.ConnState
import com.mitazo.uwr6.demo.rfid.ReaderHub
import com.mitazo.uwr6.demo.rfid.RfidViewModel
import com.mitazo.uwr6.demo.rfid.Uwr6Protocol
import kotlinx.coroutines.launch

/**
 * Owns the four-tab shell (ViewPager2 + TabLayout), the CONNECT/DISCONNECT button, the device-scan
 * bottom sheet and the runtime permission + radio prompts, and renders the shared
 * [RfidViewModel.UiState] into the connection header.
 *
 * When the activity finishes, the reader link ([ReaderHub]) is only dropped if the app is not the
 * selected RFID keyboard ([RfidKeyboardService.isSelected]), so scans taken in another app keep flowing.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Created lazily and kept across configuration changes, so a rotation does not lose the
     * connection state.
     */
    private val vm: RfidViewModel by viewModels()
    private lateinit var binding: ActivityMainBinding
    /**
     * Set in openScan and cleared by the dialog's dismiss listener, so it is non-null only while
     * the sheet is open.
     */
    private var scanSheet: BottomSheetDialog? = null
    private var scanSheetBinding: SheetScanBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The item count of 4 must match the positions handled here and the tab titles below; any
        // position above 2 falls to InfoFragment.
        binding.pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = 4
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> InventoryFragment()
                1 -> TagOpsFragment()
                2 -> SettingsFragment()
                else -> InfoFragment()
            }
        }
        TabLayoutMediator(binding.tabs, binding.pager) { tab, pos ->
            tab.text = getString(
                when (pos) {
                    0 -> R.string.tab_inventory
                    1 -> R.string.tab_tagops
                    2 -> R.string.tab_settings
                    else -> R.string.tab_info
                }
            )
        }.attach()

        binding.btnConnect.setOnClickListener { onConnectButton() }

        // repeatOnLifecycle cancels both collectors when the activity stops and restarts them on
        // start. Each collect suspends indefinitely, so state and events need separate child
        // coroutines.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { vm.state.collect(::render) }
                launch { vm.events.collect(::snack) }
            }
        }
    }

    // ---- Connect / scan flow --------------------------------------------------------------------

    private fun onConnectButton() {
        // The connected check comes first, so disconnecting never depends on permissions. While
        // CONNECTING, the button still leads to the permission and scan path.
        when {
            vm.state.value.conn == ConnState.CONNECTED -> vm.disconnect()
            !BleRequirements.hasAllPermissions(this) ->
                permissionLauncher.launch(BleRequirements.requiredPermissions())
            else -> ensureBluetoothThenScan()
        }
    }

    /**
     * Checks run in order and stop at the first failure. A failed location check only shows a
     * snackbar, so the user has to press the button again after enabling location.
     */
    private fun ensureBluetoothThenScan() {
        if (!BleRequirements.isBluetoothOn(this)) {
            enableBtLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        } else if (!BleRequirements.isLocationOkForScan(this)) {
            Snackbar.make(binding.root, R.string.location_off, Snackbar.LENGTH_LONG)
                .setAction(R.string.turn_on) {
                    // startActivity throws if no activity handles the settings intent; runCatching
                    // ignores that failure.
                    runCatching { startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                }.show()
        } else {
            openScan()
        }
    }

    /**
     * Registered in a property initializer, before the activity is started, as the result API
     * requires. Every requested permission must be granted: if one of two is denied, all() is
     * false and a message for the running SDK level is shown.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        if (result.values.all { it }) ensureBluetoothThenScan() else snack(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                "Bluetooth permission is required to find the watch."
            } else {
                "Location permission is required — Android needs it to find Bluetooth devices."
            }
        )
    }

    /**
     * The result code is ignored and the adapter state is read again instead.
     */
    private val enableBtLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { if (BleRequirements.isBluetoothOn(this)) ensureBluetoothThenScan() else snack("Bluetooth must be ON to use the watch.") }

    private fun openScan() {
        // The scan starts before the sheet exists. The list is seeded from the current state so it
        // is not empty until the next state emission.
        vm.startScan()
        val sb = SheetScanBinding.inflate(layoutInflater)
        scanSheetBinding = sb
        sb.listDevices.layoutManager = LinearLayoutManager(this)
        sb.listDevices.adapter = scanAdapter
        // Tapping the status line restarts the scan only when it has stopped, for example after a
        // failure.
        sb.txtScanStatus.setOnClickListener { if (!vm.state.value.scanning) vm.startScan() }
        scanAdapter.submitList(vm.state.value.devices)

        val dialog = BottomSheetDialog(this)
        dialog.setContentView(sb.root)
        dialog.setOnDismissListener {
            vm.stopScan()   // also stops scanning if the sheet is swiped away
            scanSheet = null
            scanSheetBinding = null
        }
        dialog.show()
        scanSheet = dialog
    }

    /**
     * Built once with the activity and reused by every scan sheet.
     */
    private val scanAdapter = DeviceAdapter { device ->
        vm.connect(device)
        scanSheet?.dismiss()   // dismisses the sheet and runs the dismiss listener above
    }

    // ---- Render the shared UiState --------------------------------------------------------------

    private fun render(state: RfidViewModel.UiState) {
        binding.txtConn.text = when (state.conn) {
            // A null device name gives an empty name in the formatted string.
            ConnState.CONNECTED -> getString(R.string.connected_to, state.connectedName ?: "")
            ConnState.CONNECTING -> getString(R.string.connecting)
            ConnState.DISCONNECTED -> getString(R.string.disconnected)
        }
        // A connected watch whose name passes isUwr6Name reads "UWR6 · BLE", followed by " · " and
        // the battery text when a battery value is known.
        binding.txtConnSub.text = if (state.conn == ConnState.CONNECTED) buildString {
            append(if (Uwr6Protocol.isUwr6Name(state.connectedName)) "UWR6 · BLE" else "BLE")
            state.battery?.let { append(" · ").append(batteryText(it)) }
        } else ""
        binding.btnConnect.setText(
            if (state.conn == ConnState.CONNECTED) R.string.disconnect else R.string.scan_connect
        )

        scanSheetBinding?.let { sb ->
            scanAdapter.submitList(state.devices.toList())
            // An error is shown only after the scan has stopped. A scan that is running with no
            // results reads as "no devices".
            sb.txtScanStatus.text = when {
                !state.scanning && state.scanError != null ->
                    getString(R.string.scan_failed, state.scanError)
                !state.scanning -> getString(R.string.scan_stopped)
                state.devices.isEmpty() -> getString(R.string.no_devices)
                else -> getString(R.string.scanning)
            }
        }
    }

    private fun snack(msg: String) =
        Snackbar.make(binding.root, msg, Snackbar.LENGTH_SHORT).show()

    /**
     * Also runs on configuration changes. isFinishing is false then, so a rotation keeps the
     * reader link.
     */
    override fun onDestroy() {
        super.onDestroy()
        scanSheet?.dismiss()   // the sheet's window goes with the activity, and its listener stops the scan
        // Keep reading when we are still registered as the RFID keyboard; otherwise free the radio.
        if (isFinishing && !RfidKeyboardService.isSelected(this)) ReaderHub.disconnectAsync()
    }
}
