/*
 * Renders the main screen and the keyboard under Robolectric, prints a few of their texts and
 * saves each as a PNG. Both runs start from the host set up in @Before. app() drives MainActivity
 * through its lifecycle. keyboard() takes the input service from Phone and has it shown on a
 * focused field. Both then hand a decor view to screenshot, which does the measure, layout and
 * draw passes a real window would.
 */
package com.mitazo.uwr6.demo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethod
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.mitazo.uwr6.demo.ui.MainActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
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
    fun host() = Phone.setUp()

    @Test
    fun app() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work posted to the main looper so far, so anything the activity queued during
        // setup has landed before the header and tabs are read.
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        println("Header: " + activity.findViewById<TextView>(R.id.txtConn).text)
        // Tab titles joined with " | "; a tab that getTabAt does not find prints as "null" through
        // the string template.
        println("Tabs  : " + (0 until tabs.tabCount).joinToString(" | ") { "${tabs.getTabAt(it)?.text}" })
        // A fixed 1920 px height draws the activity at full screen height, whatever its content
        // asks for.
        screenshot(activity.window.decorView, 1920, "target/start-app.png")
    }

    @Test
    fun keyboard() {
        val service = Phone.keyboard().get()
        // The system's part: an input started on a focused text field, and the keyboard shown.
        Phone.showKeyboard(service.onCreateInputMethodInterface() as InputMethod, Phone.focusedField())
        // The !! relies on showKeyboard having given the service a window; a null one ends the run
        // with a NullPointerException.
        println("Keyboard: " + service.window.window!!.decorView.findViewById<TextView>(R.id.kbStatus).text)
        // Height 0 lets the keyboard take its own height rather than the whole screen.
        screenshot(service.window.window!!.decorView, 0, "target/start-keyboard.png")
    }

    /** Lays [view] out 1080 px wide ([height] px high, or as high as it wants for 0) into a PNG. */
    private fun screenshot(view: View, height: Int, path: String) {
        val w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        // With height 0, UNSPECIFIED lets the view pick its height, and that height sizes the
        // bitmap; a keyboard wanting 800 px gives a 1080 x 800 PNG.
        view.measure(w, if (height > 0) View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // Layout has to come between measure and draw; without it the children keep no bounds.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        // Finishes drawable state transitions at once, so the picture shows settled drawables
        // rather than a frame partway through an animation.
        view.jumpDrawablesToCurrentState()
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect. The path is relative to the
        // working directory, and outputStream throws if the target folder does not exist.
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + File(path).absolutePath)
    }
}
