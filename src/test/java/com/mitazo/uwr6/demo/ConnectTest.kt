package com.mitazo.uwr6.demo

import com.mitazo.uwr6.demo.rfid.ConnState
import com.mitazo.uwr6.demo.rfid.ReaderHub
import com.mitazo.uwr6.demo.rfid.RfidViewModel
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @Before fun setUp() = Phone.setUp()
    @After fun tearDown() = Phone.tearDown()

    @Test
    fun connectsAndDisconnects() {
        val vm = RfidViewModel(Phone.app)
        vm.startScan()
        Phone.waitFor { vm.state.value.devices.isNotEmpty() }
        vm.connect(vm.state.value.devices.first())
        Phone.waitFor { vm.state.value.conn == ConnState.CONNECTED && vm.state.value.gen2 != null }
        val s = vm.state.value
        assertEquals(Phone.WATCH_NAME, s.connectedName)
        assertEquals(26, s.power?.readDbm)
        vm.disconnect()
        Phone.waitFor { vm.state.value.conn == ConnState.DISCONNECTED }
    }

    @Test
    fun connectsAgain() {
        val vm = RfidViewModel(Phone.app)
        vm.connect(com.mitazo.uwr6.demo.rfid.BleDevice(Phone.WATCH_NAME, Phone.WATCH_ADDRESS, -50))
        Phone.waitFor { vm.state.value.conn == ConnState.CONNECTED && vm.state.value.gen2 != null }
        println("prefs address: " + com.mitazo.uwr6.demo.rfid.ReaderPrefs.address(Phone.app))
    }
}
