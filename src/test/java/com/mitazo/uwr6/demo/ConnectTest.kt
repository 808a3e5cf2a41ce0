/*
 * Drives a connection end to end in Robolectric. The first test goes through MainActivity's
 * Connect button, the device sheet and a tap on a row, then checks the view model's state and the
 * header texts. The second test calls RfidViewModel directly and collects its events to check the
 * messages for Bluetooth off and for a dropped link. Phone.setUp advertises the watch, and
 * Phone.tearDown disconnects so the next test starts unlinked.
 */
package com.mitazo.uwr6.demo

import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.mitazo.uwr6.demo.rfid.BleDevice
import com.mitazo.uwr6.demo.rfid.ConnState
import com.mitazo.uwr6.demo.rfid.Gen2Settings
import com.mitazo.uwr6.demo.rfid.RegionSettings
import com.mitazo.uwr6.demo.rfid.RfidViewModel
import com.mitazo.uwr6.demo.rfid.Uwr6Protocol
import com.mitazo.uwr6.demo.ui.MainActivity
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @Before fun setUp() = Phone.setUp()
    @After fun tearDown() = Phone.tearDown()

    /** Connect → the sheet lists watches first → a tap connects → header and settings; Connect again disconnects. */
    @Test
    fun connectsFromTheSheetAndDisconnects() {
        // A second, non-watch device is advertised so the list can show that watches are ordered
        // before other names.
        Phone.advertise("Phone-XYZ", "AA:BB:CC:00:00:09")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val vm = ViewModelProvider(activity)[RfidViewModel::class.java]
        val header = activity.findViewById<TextView>(R.id.txtConn)
        activity.findViewById<TextView>(R.id.btnConnect).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.listDevices)
        // Two rows: the watch advertised by Phone.setUp and the phone added above.
        Phone.waitFor { list.childCount == 2 }
        // The shadow scanner reports its results in no fixed order: a watch found after the phone still goes first.
        val watch2 = "Wearable U6 BLE-0002"
        // single() also checks that the sheet registered exactly one scan callback.
        shadowOf(Phone.manager.adapter.bluetoothLeScanner).scanCallbacks.single().onScanResult(1, scanResult(watch2))
        Phone.waitFor { list.childCount == 3 }
        assertEquals(listOf(Phone.WATCH_NAME, watch2, "Phone-XYZ"), vm.state.value.devices.map { it.name })
        // The first row's label is the name plus the watch suffix, which shows the row was
        // recognised as a watch.
        assertEquals("${Phone.WATCH_NAME}   ·   UWR6 watch", list.getChildAt(0).findViewById<TextView>(R.id.txtName).text)

        list.getChildAt(0).performClick()
        // Both gen2 and battery are awaited, so the asserts below see the read settings and the 80
        // % shown in the sub-header.
        Phone.waitFor { vm.state.value.gen2 != null && vm.state.value.battery != null }
        val s = vm.state.value
        assertEquals(ConnState.CONNECTED to Phone.WATCH_NAME, s.conn to s.connectedName)
        assertEquals(26, s.power?.readDbm)
        assertEquals(RegionSettings(Uwr6Protocol.Region.EU, true, 0, false), s.region)
        assertEquals(Gen2Settings("Session0", "A", "Static", 4), s.gen2)
        assertEquals("Connected to ${Phone.WATCH_NAME}", header.text.toString())
        assertEquals("UWR6 · BLE · 80 %", activity.findViewById<TextView>(R.id.txtConnSub).text.toString())

        activity.findViewById<TextView>(R.id.btnConnect).performClick()
        Phone.waitFor { vm.state.value.conn == ConnState.DISCONNECTED }
        assertEquals("Disconnected", header.text.toString())
        // Power back to null shows that the reader's values are dropped together with the link.
        assertNull(vm.state.value.power)
    }

    /** A connect with Bluetooth off, and a link the watch drops, end DISCONNECTED with their messages. */
    @Test
    fun failuresAreReported() {
        val vm = RfidViewModel(Phone.app)
        val events = mutableListOf<String>()
        // Collecting starts before the first connect, so events holds the messages in the order
        // they were sent.
        vm.viewModelScope.launch { vm.events.collect { events += it } }
        val watch = BleDevice(Phone.WATCH_NAME, Phone.WATCH_ADDRESS, -50)

        shadowOf(Phone.manager.adapter).setEnabled(false)
        vm.connect(watch)
        Phone.waitFor { events.isNotEmpty() }
        assertEquals(listOf("Bluetooth is off"), events)
        assertEquals(ConnState.DISCONNECTED, vm.state.value.conn)

        shadowOf(Phone.manager.adapter).setEnabled(true)
        vm.connect(watch)
        Phone.waitFor { vm.state.value.gen2 != null }
        Phone.watch.dropLink()
        // The larger step moves the looper clock faster, so the drop can be noticed within
        // waitFor's 20 s real-time limit.
        Phone.waitFor(stepMs = 500) { vm.state.value.conn == ConnState.DISCONNECTED }
        // A size of 3 means two more messages followed the first; only the last one is checked.
        Phone.waitFor { events.size == 3 }
        assertEquals("Watch disconnected (switched off or out of range)", events.last())
    }

    private fun scanResult(name: String): ScanResult {
        // The record is one advertising field: a length byte that counts the type byte plus the
        // name, then the type, then the name. For the 20-character watch2 name the length byte is
        // 21.
        val record = ScanRecord.parseFromBytes(byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray())
        return ScanResult(Phone.manager.adapter.getRemoteDevice("C0:FF:EE:00:00:02"), record, -60, 0L)
    }
}
