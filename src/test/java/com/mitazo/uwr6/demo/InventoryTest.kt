/*
 * Exercises inventory through three entry points: the Inventory tab's buttons, the watch's trigger
 * key as handled by ReaderHub, and ReaderHub's own start and stop after a failed start. setUp puts
 * two tags with fixed RSSI on the watch, so every test expects exactly those two EPCs. idle only
 * advances the main looper, while Phone.waitFor also checks a condition between steps.
 */
package com.mitazo.uwr6.demo

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.mitazo.uwr6.demo.rfid.BleDevice
import com.mitazo.uwr6.demo.rfid.ReaderHub
import com.mitazo.uwr6.demo.rfid.ReaderMode
import com.mitazo.uwr6.demo.rfid.RfidViewModel
import com.mitazo.uwr6.demo.rfid.TriggerAction
import com.mitazo.uwr6.demo.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InventoryTest {
    @Before fun setUp() {
        Phone.setUp()
        Phone.watch.putTag(EPC1, -48, "00000000", "00000000")
        Phone.watch.putTag(EPC2, -61, "00000000", "00000000")
    }
    @After fun tearDown() = Phone.tearDown()

    /** The Inventory tab: Start is dead while disconnected; connected, it lists both tags, Stop ends it, Clear empties. */
    @Test @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone, with room for the list
    fun inventoryTabStartsListsStopsAndClears() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val vm = ViewModelProvider(activity)[RfidViewModel::class.java]
        // The tab's views may not exist yet right after setup, so they are looked up only once the
        // button has appeared.
        Phone.waitFor { activity.findViewById<Button>(R.id.btnInventory) != null }
        val button = activity.findViewById<Button>(R.id.btnInventory)
        val summary = activity.findViewById<TextView>(R.id.txtSummary)
        val list = activity.findViewById<RecyclerView>(R.id.listTags)
        assertFalse(button.isEnabled)
        button.performClick()
        // A full second of looper time shows that clicking the disabled button starts no
        // inventory.
        idle(1000)
        assertFalse(ReaderHub.inventoryRunning.value)

        connect(vm)
        button.performClick()
        // Every tag read at least twice means the counts have grown, so the list must show updated
        // rows and not only newly inserted ones.
        Phone.waitFor { vm.state.value.tags.size == 2 && vm.state.value.tags.all { it.count >= 2 } }
        assertEquals("Stop inventory", button.text.toString())
        // The same button toggles the inventory, so this click stops it.
        button.performClick()
        val rows = { (0 until list.childCount).map { list.getChildAt(it) }
            .map { "${it.findViewById<TextView>(R.id.txtEpc).text} ${it.findViewById<TextView>(R.id.txtMeta).text}" } }
        // The list shows the state's rows once its diff is applied.
        Phone.waitFor { !vm.state.value.inventoryRunning &&
            rows() == vm.state.value.tags.map { "${it.epc} reads ${it.count} · RSSI ${it.lastRssi} dBm" } }
        assertEquals("Start inventory", button.text.toString())
        val s = vm.state.value
        assertEquals(setOf(EPC1 to -48, EPC2 to -61), s.tags.map { it.epc to it.lastRssi }.toSet())
        // The summary is unique tags, summed reads and the rate, for example "2 unique · 9 reads ·
        // 3/s".
        assertEquals("2 unique · ${s.tags.sumOf { it.count }} reads · ${s.readRate}/s", summary.text.toString())

        activity.findViewById<Button>(R.id.btnClear).performClick()
        Phone.waitFor { list.childCount == 0 }
        // Clear resets the counters as well as the list, so the rate also drops to 0.
        assertEquals("0 unique · 0 reads · 0/s", summary.text.toString())
    }

    /** The watch's trigger key: ACTIVE + TOGGLE starts and stops, SINGLE takes one timed read, PASSIVE ignores it. */
    @Test
    fun triggerKeyFollowsModeAndAction() {
        val vm = RfidViewModel(Phone.app)
        connect(vm)

        // In ACTIVE mode with the TOGGLE action, the first key press starts an inventory and the
        // second stops it.
        Phone.watch.keyDown(131)
        Phone.waitFor { vm.state.value.tags.size == 2 && vm.state.value.tags.all { it.count >= 2 } }
        Phone.watch.keyDown(131)
        Phone.waitFor { !vm.state.value.inventoryRunning }

        ReaderHub.triggerAction = TriggerAction.SINGLE
        vm.clearTags()
        // Lets the clear reach the state, and keeps the next key press from falling inside the
        // debounce.
        idle()
        Phone.watch.keyDown(132)
        Phone.waitFor { vm.state.value.tags.size == 2 && !vm.state.value.inventoryRunning }
        // A count of 1 for each tag shows that SINGLE read each tag once and then stopped on its
        // own.
        assertEquals(listOf(1, 1), vm.state.value.tags.map { it.count })

        runBlocking { ReaderHub.setMode(ReaderMode.PASSIVE) }
        idle()
        Phone.watch.keyDown(132)
        // Two seconds give any inventory the key might have started time to show in the running
        // flag and in the counts.
        idle(2000)
        assertFalse(ReaderHub.inventoryRunning.value)
        assertEquals(listOf(1, 1), vm.state.value.tags.map { it.count })
    }

    /** An inventory start that the watch fails leaves the reader free: the next start reads. */
    @Test
    fun failedStartLeavesTheReaderFree() {
        val vm = RfidViewModel(Phone.app)
        connect(vm)
        // Only the next inventory command fails. The retry below must read, which shows the
        // failure did not leave the reader marked as running.
        Phone.watch.failNextInventory()
        ReaderHub.startInventory()
        Phone.waitFor { ReaderHub.lastError.value != null && !ReaderHub.inventoryRunning.value }
        ReaderHub.startInventory()
        Phone.waitFor { vm.state.value.tags.size == 2 }
        ReaderHub.stopInventory()
    }

    private fun connect(vm: RfidViewModel) {
        vm.connect(BleDevice(Phone.WATCH_NAME, Phone.WATCH_ADDRESS, -50))
        Phone.waitFor { vm.state.value.gen2 != null }
    }

    /** Runs the main looper for [ms] (300: past ReaderHub's 250 ms key debounce). */
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private companion object {
        const val EPC1 = "E28011700000020C4B4A0001"
        const val EPC2 = "300833B2DDD9014000000002"
    }
}
