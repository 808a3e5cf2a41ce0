package com.mitazo.uwr6.demo

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ImeTracker
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.mitazo.uwr6.demo.ime.RfidKeyboardService
import com.mitazo.uwr6.demo.ui.MainActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

/**
 * Starts the app (or its keyboard) as Android would, with Robolectric as the host. Not a test: it
 * asserts nothing, and its name keeps it out of the default test run. See the README for the
 * commands.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w360dp-h640dp-xxhdpi") // a 1080 x 1920 px phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /** The phone's side: Bluetooth on, permissions granted, one watch advertising nearby. */
    @Before
    fun host() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )
        val manager = app.getSystemService(BluetoothManager::class.java)
        shadowOf(manager.adapter).setEnabled(true)
        val watch = manager.adapter.getRemoteDevice(WATCH_ADDRESS)
        // Advertising data: one "complete local name" field (length, type 0x09, name).
        val name = WATCH_NAME.toByteArray()
        val record = ScanRecord.parseFromBytes(byteArrayOf((name.size + 1).toByte(), 0x09) + name)
        shadowOf(manager.adapter.bluetoothLeScanner).addScanResult(ScanResult(watch, record, -52, 0L))
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, watch)
    }

    @Test
    fun app() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        println("Header: " + activity.findViewById<TextView>(R.id.txtConn).text)
        println("Tabs  : " + (0 until tabs.tabCount).joinToString(" | ") { "${tabs.getTabAt(it)?.text}" })
        screenshot(activity.window.decorView, 1920, "target/start-app.png")
    }

    @Test
    fun keyboard() {
        val service = Robolectric.buildService(RfidKeyboardService::class.java).create().get()
        // The system's part: a window token for the keyboard's window, an input started on a text
        // field, and the request to show the keyboard.
        ReflectionHelpers.callInstanceMethod<Unit>(
            service.window, "setToken", ClassParameter.from(IBinder::class.java, Binder()),
        )
        val ime = service.onCreateInputMethodInterface() as InputMethod
        val field = EditText(service)
        val info = EditorInfo()
        ime.startInput(field.onCreateInputConnection(info), info)
        ime.showSoftInputWithToken(0, null, Binder(), ImeTracker.Token(Binder(), "start"))
        shadowOf(Looper.getMainLooper()).idle()
        println("Keyboard: " + service.window.window!!.decorView.findViewById<TextView>(R.id.kbStatus).text)
        screenshot(service.window.window!!.decorView, 0, "target/start-keyboard.png")
    }

    /** Lays [view] out 1080 px wide ([height] px high, or as high as it wants for 0) into a PNG. */
    private fun screenshot(view: View, height: Int, path: String) {
        val w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        view.measure(w, if (height > 0) View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        view.jumpDrawablesToCurrentState()
        view.draw(Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + File(path).absolutePath)
    }

    companion object {
        const val WATCH_NAME = "Wearable U6 BLE-0001"
        const val WATCH_ADDRESS = "C0:FF:EE:00:00:01"
    }
}
