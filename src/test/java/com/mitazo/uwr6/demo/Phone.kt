/*
 * Prepares the Android side every test relies on. Shadows grant the Bluetooth and location
 * permissions, turn the adapter on, advertise the watch to the BLE scanner and report its GATT
 * link, and Device.reset starts the watch afresh. Because ReaderHub is a process-wide object,
 * setUp rewires its context, key debounce and mode for each test, and tearDown waits until it is
 * disconnected and stopped. waitFor is how tests let looper and coroutine work progress.
 */
package com.mitazo.uwr6.demo

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ImeTracker
import android.view.inputmethod.InputMethod
import android.widget.EditText
import com.example.handheld.lib.Device
import com.mitazo.uwr6.demo.ime.RfidKeyboardService
import com.mitazo.uwr6.demo.rfid.ConnState
import com.mitazo.uwr6.demo.rfid.ReaderHub
import com.mitazo.uwr6.demo.rfid.ReaderMode
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/**
 * The phone's side for the tests and StartApp: Bluetooth on, the permissions granted and one watch
 * advertising nearby, its GATT link reported up; the stand-in watch starts afresh.
 */
object Phone {
    const val WATCH_NAME = "Wearable U6 BLE-0001"
    const val WATCH_ADDRESS = "C0:FF:EE:00:00:01"

    /**
     * These are getters, not stored values, so each test sees its own Application, manager and
     * Device.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    val manager: BluetoothManager get() = app.getSystemService(BluetoothManager::class.java)
    val watch: Device get() = Device.getInstance(app)

    fun setUp() {
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )
        shadowOf(manager.adapter).setEnabled(true)
        advertise(WATCH_NAME, WATCH_ADDRESS)
        shadowOf(manager).addDevice(
            BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, manager.adapter.getRemoteDevice(WATCH_ADDRESS),
        )
        Device.reset()
        // ReaderHub lives as long as the process, as on a phone, but each test has a new
        // Application: point the hub and its controller at it, in the mode a first start has.
        ReaderHub.init(app)
        // The names must match the private fields of ReaderHub and of its controller; setField
        // fails if a field is renamed.
        ReflectionHelpers.setStaticField(ReaderHub::class.java, "appContext", app)
        ReflectionHelpers.setField(ReaderHub.controller, "appContext", app)
        // SystemClock starts again with each test: so does the hub's key debounce.
        ReflectionHelpers.setStaticField(ReaderHub::class.java, "lastKeyAt", 0L)
        // runBlocking returns only after the mode is set, so no test begins while the switch to
        // ACTIVE is still running.
        runBlocking { ReaderHub.controller.setMode(ReaderMode.ACTIVE) }
    }

    /** Ends the test's link, so the next test starts disconnected. */
    fun tearDown() {
        ReaderHub.disconnectAsync()
        // Waiting on both flags also ends an inventory a test left running before the next setUp.
        waitFor { ReaderHub.conn.value == ConnState.DISCONNECTED && !ReaderHub.inventoryRunning.value }
    }

    /** A device advertising [name] (one "complete local name" field) at [address]. */
    fun advertise(name: String, address: String) {
        val bytes = name.toByteArray()
        // The length byte counts the type byte plus the name, so a 20-byte name gives 21.
        val record = ScanRecord.parseFromBytes(byteArrayOf((bytes.size + 1).toByte(), 0x09) + bytes)
        shadowOf(manager.adapter.bluetoothLeScanner)
            .addScanResult(ScanResult(manager.adapter.getRemoteDevice(address), record, -52, 0L))
    }

    /** Runs the main looper, [stepMs] of its clock at a time, until [done] holds (20 s real time at most). */
    fun waitFor(stepMs: Long = 50, done: () -> Boolean) {
        // The deadline uses wall-clock time because the looper clock moves only when idleFor
        // advances it.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each step moves the main looper clock by stepMs and runs whatever fell due; the
            // short sleep lets work on other threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(5)
        }
    }

    /** The keyboard as Android starts it: created, with a window token for its window. */
    fun keyboard(): ServiceController<RfidKeyboardService> =
        Robolectric.buildService(RfidKeyboardService::class.java).create().also {
            // The keyboard's window is given a token, as the system would give it, before anything
            // is shown in it.
            ReflectionHelpers.callInstanceMethod<Unit>(
                it.get().window, "setToken", ClassParameter.from(IBinder::class.java, Binder()),
            )
        }

    /** A one-line text field, focused in an activity's focused window. */
    fun focusedField(): EditText {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
        // Single-line makes ENTER an editor action rather than a newline, which KeyboardTest
        // relies on to collect entries.
        return EditText(activity).apply { isSingleLine = true; activity.setContentView(this); requestFocus() }
    }

    /** An input started on [field], then the keyboard shown, as the system does on focus. */
    fun showKeyboard(ime: InputMethod, field: EditText) {
        val info = EditorInfo()
        // startInput comes before the show, as on focus, so the keyboard already has the field's
        // connection when its view appears.
        ime.startInput(field.onCreateInputConnection(info), info)
        ime.showSoftInputWithToken(0, null, Binder(), ImeTracker.Token(Binder(), "show"))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
