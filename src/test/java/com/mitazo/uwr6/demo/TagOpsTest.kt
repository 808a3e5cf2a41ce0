/*
 * Drives reading, writing, locking and killing tag memory through RfidViewModel against the
 * simulated watch, and once through the Tag Ops tab. connect() puts two tags in the field,
 * collects the view model's events and waits until it is connected and idle. After that, each
 * command's outcome is taken in order with next(). watchNotAsked() checks that a command rejected
 * by the app's own checks never reached the watch.
 */
package com.mitazo.uwr6.demo

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.viewpager2.widget.ViewPager2
import com.mitazo.uwr6.demo.rfid.BleDevice
import com.mitazo.uwr6.demo.rfid.ConnState
import com.mitazo.uwr6.demo.rfid.LockOp
import com.mitazo.uwr6.demo.rfid.LockRegion
import com.mitazo.uwr6.demo.rfid.MemBank
import com.mitazo.uwr6.demo.rfid.RfidViewModel
import com.mitazo.uwr6.demo.ui.MainActivity
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Jobs 7–10: read, write, lock and kill tag memory, two stand-in tags in the field. */
@RunWith(RobolectricTestRunner::class)
class TagOpsTest {
    @Before fun setUp() = Phone.setUp()
    @After fun tearDown() = Phone.tearDown()

    /**
     * Messages from the view model in arrival order; next() consumes them from the front. JUnit
     * makes a new instance per test, so no messages carry over between tests.
     */
    private val events = mutableListOf<String>()

    /** Puts tags A (with passwords) and B in the field and connects [vm]. */
    private fun connect(vm: RfidViewModel): RfidViewModel {
        // Two tags are in the field, so each operation below names its tag by EPC; only A has
        // non-zero passwords.
        Phone.watch.putTag(A, -50, KILL, ACCESS)
        Phone.watch.putTag(B, -60, "00000000", "00000000")
        // The collector runs in the view model's own scope, so it stops when the view model is
        // cleared.
        vm.viewModelScope.launch { vm.events.collect { events += it } }
        vm.connect(BleDevice(Phone.WATCH_NAME, Phone.WATCH_ADDRESS, -50))
        // Waits for the connection, the loaded Gen2 settings and an idle view model; the clear
        // below then drops the connection messages so next() sees only command results.
        Phone.waitFor { vm.state.value.conn == ConnState.CONNECTED && vm.state.value.gen2 != null && !vm.state.value.busy }
        events.clear()
        return vm
    }

    /** The message of the next finished command. */
    private fun next(vm: RfidViewModel): String {
        // Also waiting for busy to end keeps the next command from starting while this one is
        // still running.
        Phone.waitFor { events.isNotEmpty() && !vm.state.value.busy }
        return events.removeAt(0)
    }

    /** Runs [block]; the watch's select mode, set to 0 here, shows no filtered command reached it. */
    private fun watchNotAsked(block: () -> Unit) {
        // Only a command that went out with a filter would move the mode away from 0. Setting it
        // here first makes the check below meaningful.
        Phone.watch.setSelectMode(0)
        block()
        assertEquals(0, Phone.watch.selectMode)
    }

    @Test
    fun readsWordsOnTheTagOpsTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        connect(ViewModelProvider(activity)[RfidViewModel::class.java])
        // Page 1 is the tab holding the read controls.
        activity.findViewById<ViewPager2>(R.id.pager).currentItem = 1
        // The safe call covers the page's views not existing yet right after the switch; the wait
        // ends once the button exists and is enabled.
        Phone.waitFor { activity.findViewById<Button?>(R.id.btnRead)?.isEnabled == true }
        val result = activity.findViewById<TextView>(R.id.txtReadResult)
        activity.findViewById<Spinner>(R.id.spBank).setSelection(MemBank.EPC.ordinal)
        activity.findViewById<EditText>(R.id.edWordAddr).setText("1")
        activity.findViewById<EditText>(R.id.edWordCount).setText("7")
        activity.findViewById<EditText>(R.id.edEpcFilter).setText(B)
        activity.findViewById<Button>(R.id.btnRead).performClick()
        Phone.waitFor { result.text.isNotEmpty() }
        // Word 1 is the PC word. B is 24 hex digits, which is 6 words, so the PC is 6 << 3 = 0x30
        // in its high byte, giving 3000. Words 1 to 7 are therefore the PC plus B's six EPC words.
        assertEquals("EPC @1 (7w): 3000$B", result.text.toString()) // PC word, then B's EPC

        // An empty count has to fail the app's range check of 1–32 before any command goes out.
        activity.findViewById<EditText>(R.id.edWordCount).setText("")
        watchNotAsked {
            activity.findViewById<Button>(R.id.btnRead).performClick()
            Phone.waitFor { result.text.startsWith("Read failed") }
        }
        assertEquals("Read failed: Word count must be 1–32", result.text.toString())
    }

    @Test
    fun writesWordsAndReadsThemBack() {
        val vm = connect(RfidViewModel(Phone.app))
        // "CAFE0042" is two words, filling USER words 2 and 3 of tag B.
        vm.writeMemory(MemBank.USER, 2, "CAFE0042", B, "")
        assertEquals("Wrote USER @2", next(vm))
        vm.readMemory(MemBank.USER, 2, 2, B, "")
        assertEquals("Read OK", next(vm))
        assertEquals("USER @2 (2w): CAFE0042", vm.state.value.lastRead)
    }

    @Test
    fun lockedUserMemoryNeedsTheAccessPassword() {
        val vm = connect(RfidViewModel(Phone.app))
        vm.lock(LockRegion.USER, LockOp.LOCK, ACCESS, A)
        assertEquals("LOCK USER done", next(vm))
        vm.writeMemory(MemBank.USER, 0, "0001", A, "")
        // After the lock, a write to A with no password gets no answer from the tag.
        assertEquals("No answer from the tag — no tag in range, wrong password, or memory locked", next(vm))
        vm.writeMemory(MemBank.USER, 0, "0001", A, ACCESS)
        assertEquals("Wrote USER @0", next(vm))
    }

    @Test
    fun killNeedsARealPasswordAndSilencesTheTag() {
        val vm = connect(RfidViewModel(Phone.app))
        watchNotAsked {
            vm.kill("00000000", A)
            // An all-zero kill password is refused by the app itself, so the watch is never asked.
            assertEquals("A kill password of 00000000 cannot kill a tag", next(vm))
        }
        vm.kill(KILL, A)
        assertEquals("Tag killed", next(vm))
        vm.toggleInventory()
        // Waiting until B has been counted at least three times means several rounds ran, so A's
        // absence below does not come down to timing.
        Phone.waitFor { vm.state.value.tags.any { it.epc == B && it.count >= 3 } }
        vm.stopInventory()
        assertEquals(listOf(B), vm.state.value.tags.map { it.epc })
    }

    private companion object {
        /**
         * A and B are 24 hex digits each (six EPC words) and differ only in their last four
         * digits.
         */
        const val A = "E2000000000000000000A001"
        const val B = "E2000000000000000000B002"
        /**
         * Both passwords are 8 hex digits, or two words each.
         */
        const val KILL = "12345678"
        const val ACCESS = "0A0B0C0D"
    }
}
