/*
 * Tests the Settings and Info tabs through MainActivity. open picks a pager page, waits for its
 * views and optionally connects. click waits for a view to be enabled before clicking it, and
 * snackbar waits for a screen free of Snackbars before acting and then for the expected text.
 * Tests compare the view model's state, the views and the watch Device's own fields. Several tests
 * disconnect, change or restart the watch to show which settings are applied again on the next
 * connect.
 */
package com.mitazo.uwr6.demo

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.slider.Slider
import com.mitazo.uwr6.demo.rfid.BleDevice
import com.mitazo.uwr6.demo.rfid.ConnState
import com.mitazo.uwr6.demo.rfid.ReaderMode
import com.mitazo.uwr6.demo.rfid.ReaderPrefs
import com.mitazo.uwr6.demo.rfid.RegionSettings
import com.mitazo.uwr6.demo.rfid.RfidController
import com.mitazo.uwr6.demo.rfid.RfidViewModel
import com.mitazo.uwr6.demo.rfid.TriggerAction
import com.mitazo.uwr6.demo.rfid.Uwr6Protocol.Region
import com.mitazo.uwr6.demo.ui.MainActivity
import com.mitazo.uwr6.demo.ui.SettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Settings and Info tabs of MainActivity, connected to the stand-in watch. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before fun setUp() = Phone.setUp()
    @After fun tearDown() = Phone.tearDown()

    private lateinit var activity: MainActivity
    /**
     * A getter, so it always returns the view model of the activity that open created last.
     */
    private val vm get() = ViewModelProvider(activity)[RfidViewModel::class.java]
    private val watch get() = Phone.watch

    /** MainActivity on [tab], connected to the watch and the tab showing it when [link]. */
    private fun open(tab: Int, link: Boolean = true) {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        view<ViewPager2>(R.id.pager).setCurrentItem(tab, false)
        // Page 2 is Settings, which has btnApplyGen2; any other page is expected to have
        // btnRefreshInfo, as Info on page 3 does.
        val button = if (tab == 2) R.id.btnApplyGen2 else R.id.btnRefreshInfo
        Phone.waitFor { activity.findViewById<View>(button) != null }
        if (!link) return
        connect()
        // The button turns enabled only when the state allows commands, so each test starts with
        // the link fully ready.
        Phone.waitFor { view<View>(button).isEnabled }
    }

    private fun connect() {
        vm.connect(BleDevice(Phone.WATCH_NAME, Phone.WATCH_ADDRESS, -50))
        Phone.waitFor { vm.state.value.conn == ConnState.CONNECTED && vm.state.value.gen2 != null }
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * Waiting for enabled means a click is never made while an earlier command still keeps the
     * buttons disabled.
     */
    private fun click(id: Int) = view<View>(id).let { v -> Phone.waitFor { v.isEnabled }; v.performClick() }

    /** Runs [action] once no Snackbar is up (a queued one is held weakly and may be lost), then awaits [text]. */
    private fun snackbar(text: String, action: () -> Unit) {
        Phone.waitFor { texts(activity.window.decorView).isEmpty() }
        action()
        Phone.waitFor { text in texts(activity.window.decorView) }
    }

    /**
     * Walks the view tree depth first and returns every Snackbar text it finds, in child order.
     */
    private fun texts(v: View): List<String> = when {
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v.id == com.google.android.material.R.id.snackbar_text -> listOf((v as TextView).text.toString())
        else -> emptyList()
    }

    @Test
    fun appliesPowerAndGen2FromTheTab() {
        open(2)
        view<Slider>(R.id.sliderPower).value = 20f
        // 20 is inside the 16–26 dBm range that rejects 30 below, so this value reaches the watch.
        snackbar("RF power set to 20 dBm") { click(R.id.btnApplyPower) }
        assertEquals(20, watch.power)
        assertEquals(20, vm.state.value.power?.readDbm)
        assertEquals("20 dBm", view<TextView>(R.id.txtPower).text.toString())
        snackbar("Power must be 16–26 dBm") { vm.applyPower(30) }
        assertEquals(20, watch.power)

        // Spinner positions 2 and 1 become session 2 and target 1 on the watch, as asserted below.
        view<Spinner>(R.id.spSession).setSelection(2)
        view<Spinner>(R.id.spTarget).setSelection(1)
        view<EditText>(R.id.edStaticQ).setText("6")
        snackbar("Gen2 settings applied") { click(R.id.btnApplyGen2) }
        watch.query.let { assertEquals(listOf(2, 1, 6), listOf(it.session, it.target, it.q)) }
        // An empty Q fails the range check, so the watch keeps Q 6.
        view<EditText>(R.id.edStaticQ).setText("")
        snackbar(activity.getString(R.string.q_range)) { click(R.id.btnApplyGen2) }
        assertEquals(6, watch.query.q)
    }

    /** A new view of the same Settings fragment shows the reader's values, not the layout's. */
    @Test
    fun recreatedViewShowsTheReaderValues() {
        open(2)
        vm.applyRegion(RegionSettings(Region.US, hopping = false, channel = 5))
        Phone.waitFor { view<Spinner>(R.id.spChannel).selectedItemPosition == 5 }
        val fm = activity.supportFragmentManager
        val fragment = fm.fragments.first { it is SettingsFragment }
        // Detach and attach destroy and rebuild the fragment's view but keep the fragment, so the
        // new spinner must be filled from the state.
        fm.beginTransaction().detach(fragment).commitNow()
        fm.beginTransaction().attach(fragment).commitNow()
        val channel = fragment.requireView().findViewById<Spinner>(R.id.spChannel)
        // The count equal to the US channel count shows the spinner was refilled for the region
        // before position 5 was selected.
        Phone.waitFor { channel.count == Region.US.channels && channel.selectedItemPosition == 5 }
    }

    @Test
    fun regionPlanIsReappliedOnReconnect() {
        open(2)
        vm.applyRegion(RegionSettings(Region.US, hopping = false, channel = 5))
        Phone.waitFor { !watch.isFrequencyHopping && watch.channel == 5 }
        assertEquals(Region.US.code, watch.region)
        vm.disconnect()
        Phone.waitFor { vm.state.value.conn == ConnState.DISCONNECTED }
        // Meanwhile the watch hops again on channel 0.
        watch.run { connect(Phone.WATCH_ADDRESS); setFrequencyHopping(true); setChannel(0); disconnect() }
        connect()
        // The state keeps the plan set before the disconnect, and the checks below show the watch
        // was set back to it.
        assertEquals(RegionSettings(Region.US, hopping = false, channel = 5, planKnown = true), vm.state.value.region)
        assertFalse(watch.isFrequencyHopping)
        assertEquals(5, watch.channel)
    }

    @Test
    fun saveAndBuzzerOutlastAWatchRestart() {
        open(2)
        assertFalse(watch.isBuzzerOpen) // the saved setting (off) applied on connect
        vm.applyPower(20)
        Phone.waitFor { vm.state.value.power?.readDbm == 20 }
        snackbar("Settings saved to the watch") { click(R.id.btnSavePermanent) }
        click(R.id.swWatchBuzzer)
        Phone.waitFor { watch.isBuzzerOpen }
        vm.disconnect()
        Phone.waitFor { vm.state.value.conn == ConnState.DISCONNECTED }
        watch.switchOff(); watch.switchOn() // restarts with the saved parameters: 20 dBm, buzzer off
        connect()
        assertEquals(20, watch.power)
        // The buzzer was turned on only after the save, so seeing it on after the restart shows
        // that connect applies the app's setting again.
        assertTrue(watch.isBuzzerOpen)
    }

    @Test
    fun modeAndTriggerSurviveARestart() {
        // No link is needed, because mode and trigger action are kept on the phone.
        open(2, link = false)
        view<RadioButton>(R.id.rbPassive).isChecked = true
        // Position 1 is SINGLE, as the ReaderPrefs check below shows.
        view<Spinner>(R.id.spTrigger).setSelection(1)
        click(R.id.btnApplyMode)
        Phone.waitFor { vm.state.value.mode == ReaderMode.PASSIVE }
        // A new RfidController still reports PASSIVE, so the mode outlives the controller that set
        // it.
        assertEquals(ReaderMode.PASSIVE, RfidController(Phone.app).mode)
        assertEquals(TriggerAction.SINGLE, ReaderPrefs.triggerAction(Phone.app))
    }

    @Test
    fun infoRefreshShowsVersionsModelAndAddress() {
        open(3)
        click(R.id.btnRefreshInfo)
        val info = view<TextView>(R.id.txtInfo)
        // The info text is replaced once the reply arrives, and its first line then starts with
        // Model.
        Phone.waitFor { info.text.startsWith("Model") }
        val text = info.text.toString()
        listOf(
            "Model               : IDTS-UWR6", "Watch firmware      : 1.0.7", "UHF module firmware : 5.1.2",
            "MCU version         : 2.0.3", "Bluetooth address   : ${Phone.WATCH_ADDRESS}",
        ).forEach { assertTrue(text, text.lines().contains(it)) }
    }
}
