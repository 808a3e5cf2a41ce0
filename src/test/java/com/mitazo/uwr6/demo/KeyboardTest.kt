/*
 * Tests RfidKeyboardService as an input method on a one-line field. The test drives it through the
 * InputMethod interface from onCreateInputMethodInterface, starting input and showing or hiding
 * the keyboard as the system would, and clicks views in the service's window. Text the keyboard
 * types lands in the field, and each ENTER is recorded in entries by the editor-action listener.
 */
package com.mitazo.uwr6.demo

import android.os.Binder
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.inputmethod.ImeTracker
import android.view.inputmethod.InputMethod
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.mitazo.uwr6.demo.ime.RfidKeyboardService
import com.mitazo.uwr6.demo.rfid.ReaderHub
import com.mitazo.uwr6.demo.rfid.ReaderPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeyboardTest {
    @Before fun setUp() = Phone.setUp()
    @After fun tearDown() { keyboard.destroy(); Phone.tearDown() }

    /**
     * Lazy, so the service is built after Phone.setUp. tearDown's destroy builds it if a test
     * never did.
     */
    private val keyboard by lazy { Phone.keyboard() }
    private val service by lazy { keyboard.get() }
    private val ime by lazy { service.onCreateInputMethodInterface() as InputMethod }

    private val epcs = listOf("E28011700000020A0B0C0D01", "E29AD6725DF90262791E70C7")
    /** What a scan-entry app received: each ENTER in its one-line field submits the field's text. */
    private val entries = mutableListOf<String>()
    private lateinit var field: EditText

    /** The keyboard shown on a one-line field of a scan-entry app. */
    private fun show() {
        field = Phone.focusedField()
        field.setOnEditorActionListener { v, _, e ->
            if (e?.action == KeyEvent.ACTION_DOWN) { entries += v.text.toString(); v.editableText.clear() }
            true
        }
        Phone.showKeyboard(ime, field)
    }

    /** The keyboard shown on a field, connected to the saved watch, Start with two tags in its field. */
    private fun startReading() {
        ReaderPrefs.save(Phone.app, Phone.WATCH_ADDRESS, Phone.WATCH_NAME)
        show()
        view<TextView>(R.id.kbConnect).performClick()
        Phone.waitFor { ReaderHub.isConnected }
        epcs.forEach { Phone.watch.putTag(it, -50, "00000000", "00000000") }
        view<TextView>(R.id.kbRead).performClick()
    }

    private fun hide() {
        // Hidden the same way it was shown, through the InputMethod with a fresh token; idling
        // lets the hide reach the keyboard's handlers.
        ime.hideSoftInputWithToken(0, null, Binder(), ImeTracker.Token(Binder(), "hide"))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : TextView> view(id: Int): T = service.window.window!!.decorView.findViewById(id)

    @Test
    fun connectsToTheSavedWatchOnly() {
        show()
        view<TextView>(R.id.kbConnect).performClick()
        // Without a saved watch, Connect shows the no-reader status instead of linking.
        assertEquals(Phone.app.getString(R.string.kb_no_reader), view<TextView>(R.id.kbStatus).text)
        ReaderPrefs.save(Phone.app, Phone.WATCH_ADDRESS, Phone.WATCH_NAME)
        view<TextView>(R.id.kbConnect).performClick()
        Phone.waitFor { ReaderHub.isConnected }
    }

    @Test
    fun typesEachTagOnceWithEnterAndStopsWhenHidden() {
        startReading()
        Phone.waitFor(stepMs = 100) { entries.size >= 2 }
        // Each EPC is typed once, in the order the tags were put on the watch, and each is ended
        // by ENTER.
        assertEquals(epcs, entries)
        // Rounds repeat every second of the looper's clock: "no repeats" types nothing new...
        val later = SystemClock.uptimeMillis() + 3000
        Phone.waitFor(stepMs = 100) { SystemClock.uptimeMillis() > later }
        assertEquals(2, entries.size)
        // ...unticked, the repeats are typed.
        view<CheckBox>(R.id.kbDedupe).isChecked = false
        Phone.waitFor(stepMs = 100) { entries.size > 2 }
        hide()
        // Hiding stopped the inventory that the keyboard itself had started.
        assertFalse(ReaderHub.inventoryRunning.value)
        // A reading the app started goes on when the keyboard hides.
        show()
        ReaderHub.startInventory()
        hide()
        assertTrue(ReaderHub.inventoryRunning.value)
    }
}
