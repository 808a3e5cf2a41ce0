/*
 * Keeps one process-wide link to the UWR6 reader and publishes its state as flows for the UI.
 * Connect, disconnect, the watchdog and inventory runs all start on one main-thread supervisor
 * scope, and guard their shared fields with two counters: connectId for connects and inventoryGen
 * for reads. Tag reads go from controller.inventory() or the demo generator into the buffered tags
 * flow. Battery and key values are copied from the controller once init has run. Call init first,
 * because the controller, triggerAction and the prefs writes all need appContext.
 */
package com.mitazo.uwr6.demo.rfid

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.mitazo.uwr6.demo.BuildConfig
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/** Process-wide access to the UWR6 reader. */
object ReaderHub {
    private const val TAG = "ReaderHub"
    const val DEMO_READER = "Wearable U6 BLE-6E2F"

    private lateinit var appContext: Context
    /**
     * SupervisorJob keeps one failing child, such as a watchdog loop, from cancelling the others.
     * Main.immediate runs the mutations of the plain var fields on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Reading this before init() throws, because appContext is a lateinit that is not yet set.
     */
    val controller: RfidController by lazy { RfidController(appContext) }

    private val _conn = MutableStateFlow(ConnState.DISCONNECTED)
    val conn: StateFlow<ConnState> = _conn.asStateFlow()

    private val _readerName = MutableStateFlow<String?>(null)
    val readerName: StateFlow<String?> = _readerName.asStateFlow()

    private val _inventoryRunning = MutableStateFlow(false)
    val inventoryRunning: StateFlow<Boolean> = _inventoryRunning.asStateFlow()

    private val _lastError = MutableStateFlow<String?>(null)
    val lastError: StateFlow<String?> = _lastError.asStateFlow()

    // Mirrors controller.battery.
    private val _battery = MutableStateFlow<BatteryState?>(null)
    val battery: StateFlow<BatteryState?> = _battery.asStateFlow()

    // Mirrors controller.lastKey.
    private val _lastKey = MutableStateFlow<Int?>(null)
    val lastKey: StateFlow<Int?> = _lastKey.asStateFlow()

    /**
     * With 512 slots and DROP_OLDEST, tryEmit never suspends or fails. If collectors fall more
     * than 512 reads behind, the oldest reads are lost. With no subscriber, emissions are dropped,
     * because there is no replay.
     */
    private val _tags = MutableSharedFlow<TagRead>(
        extraBufferCapacity = 512,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val tags: SharedFlow<TagRead> = _tags.asSharedFlow()

    // Trigger-key action, stored in ReaderPrefs.
    var triggerAction: TriggerAction
        get() = ReaderPrefs.triggerAction(appContext)
        set(v) = ReaderPrefs.saveTriggerAction(appContext, v)

    /**
     * launchReading sets this each time a read is accepted.
     */
    var readSource: ReadSource = ReadSource.APP
        private set

    fun init(context: Context) {
        // Later calls are ignored, even with another context, so the collectors are launched only
        // once.
        if (::appContext.isInitialized) return
        appContext = context.applicationContext
        // Forward controller status into the shared flows.
        scope.launch { controller.battery.collect { _battery.value = it } }
        scope.launch { controller.lastKey.collect { _lastKey.value = it } }
        // Watch trigger keys: toggle / single-read per the configured phone action.
        scope.launch { controller.keys.collect { onWatchKey(it) } }
        // A demo build reports the demo reader as connected, without a watch.
        if (BuildConfig.DEMO_MODE) { _readerName.value = DEMO_READER; _conn.value = ConnState.CONNECTED }
    }

    val isConnected: Boolean get() = _conn.value == ConnState.CONNECTED
    val mode: ReaderMode get() = controller.mode
    suspend fun setMode(m: ReaderMode): Result<Unit> = controller.setMode(m)

    // Connects on the hub scope; a second call while a connect is in progress fails.
    private var connectId = 0
    private var connectedAddress: String? = null
    /**
     * This runs inside the hub scope, so the work goes on even if the caller's await is cancelled.
     * A call for the address that is already connected succeeds and does nothing. A call for
     * another address fails.
     */
    suspend fun connect(address: String, name: String): Result<Unit> = scope.async {
        when {
            _conn.value == ConnState.CONNECTED ->
                if (address == connectedAddress) Result.success(Unit)
                else Result.failure(IllegalStateException(
                    "Already connected to ${_readerName.value} — disconnect first"))
            _conn.value == ConnState.CONNECTING ->
                Result.failure(IllegalStateException("A connection is already in progress"))
            else -> {
                // This token lets disconnect() supersede a pending connect. For example, connect
                // takes id 5, disconnect bumps connectId to 6, and the late controller result is
                // reported as CANCELLED and leaves the hub state alone.
                val id = ++connectId
                _lastError.value = null
                _conn.value = ConnState.CONNECTING
                val r = controller.connect(address, name)
                if (id != connectId)
                    Result.failure(IllegalStateException(RfidController.CANCELLED))
                else {
                    if (r.isSuccess) {
                        _readerName.value = name
                        connectedAddress = address
                        _conn.value = ConnState.CONNECTED
                        // The address and name are saved only after a connect that succeeds and is
                        // not superseded.
                        ReaderPrefs.save(appContext, address, name)
                        startWatchdog()
                        // Read the battery right away instead of waiting for the watchdog.
                        scope.launch { controller.refreshBattery() }
                    }
                    // On failure the state goes back to DISCONNECTED and the message is shown
                    // through lastError.
                    r.exceptionOrNull()?.let {
                        _conn.value = ConnState.DISCONNECTED
                        _lastError.value = it.message ?: "Connection failed"
                    }
                    r
                }
            }
        }
    }.await()

    /**
     * Stops reading and cancels the watchdog before the controller disconnects, so the watchdog
     * cannot report a link loss in the middle of a manual disconnect.
     */
    suspend fun disconnect() = scope.async {
        ++connectId // supersede any connect still in progress
        _lastError.value = null
        stopInventory()
        watchdog?.cancel()
        watchdog = null
        controller.disconnect()
        _conn.value = ConnState.DISCONNECTED
        _readerName.value = null
        connectedAddress = null
    }.await()

    /**
     * Fire-and-forget wrapper for callers that cannot suspend.
     */
    fun disconnectAsync() { scope.launch { disconnect() } }

    private var watchdog: Job? = null
    // Checks the link every WATCHDOG_MS. The connection is dropped when controller.linkLost()
    // reports it, or after HEARTBEAT_FAILS_FOR_LOSS failed battery polls; the battery is polled
    // only while no inventory is running and the controller is not busy.
    private const val WATCHDOG_MS = 3000L
    /**
     * 20 ticks × 3000 ms means a battery poll about every 60 s.
     */
    private const val BATTERY_EVERY_TICKS = 20      // ~60 s
    private const val HEARTBEAT_FAILS_FOR_LOSS = 3  // failed polls while idle

    /**
     * Any earlier loop is cancelled first, so at most one watchdog runs.
     */
    private fun startWatchdog() {
        watchdog?.cancel()
        watchdog = scope.launch {
            var ticks = 0; var beatFails = 0
            while (isActive && _conn.value == ConnState.CONNECTED) {
                delay(WATCHDOG_MS)
                // The state is checked again because a disconnect may have happened during the
                // delay.
                if (_conn.value != ConnState.CONNECTED) return@launch
                var lost = controller.linkLost()
                // ticks grows only while the link is not lost. A tick that falls on a multiple of
                // 20 while a read is running or the controller is busy uses up its slot with no
                // poll. A failure counts only when the controller is not reading, and a success
                // resets the count. So three failed polls, at ticks 20, 40 and 60, mark the link
                // lost after about 180 s.
                if (!lost && ++ticks % BATTERY_EVERY_TICKS == 0
                    && !_inventoryRunning.value && !controller.isBusy) {
                    val r = controller.refreshBattery()
                    if (r.isSuccess) beatFails = 0
                    if (r.exceptionOrNull() != null && !controller.isReading)
                        beatFails++
                    if (beatFails >= HEARTBEAT_FAILS_FOR_LOSS) lost = true
                }
                // Setting DISCONNECTED here also ends the while loop on its next check.
                if (lost && _conn.value == ConnState.CONNECTED) {
                    Log.w(TAG, "watch link lost")
                    _conn.value = ConnState.DISCONNECTED
                    _readerName.value = null
                    connectedAddress = null
                    _lastError.value = "Watch disconnected (switched off or out of range)"
                    stopInventory()
                    controller.disconnect()
                }
            }
        }
    }

    private var inventoryJob: Job? = null
    private var inventoryGen = 0    // keeps a superseded job from clearing the newer run's flag
    /**
     * Streams until stopInventory(). roundMs is passed to controller.inventory().
     */
    fun startInventory(source: ReadSource = ReadSource.APP, roundMs: Int = RfidController.RESEND_MS) = launchReading(source) {
            // In demo builds the synthetic reads are emitted instead of asking the controller.
            if (BuildConfig.DEMO_MODE) runDemoInventory() else controller.inventory(roundMs).collect { _tags.tryEmit(it) }
        }

    /** Single read. */
    fun readOnce(source: ReadSource = ReadSource.WATCH_KEY) = launchReading(source) {
            if (BuildConfig.DEMO_MODE) runDemoOnce() else controller.inventoryOnce().collect { _tags.tryEmit(it) }
        }

    /**
     * Bumping inventoryGen stops the cancelled job from touching the running flag. This method
     * clears the flag itself.
     */
    fun stopInventory() {
        controller.requestStopInventory()
        ++inventoryGen
        inventoryJob?.cancel()
        inventoryJob = null
        _inventoryRunning.value = false
    }

    private fun launchReading(source: ReadSource, body: suspend () -> Unit) {
        // Only one read runs at a time. A request while busy or not connected is dropped without
        // setting an error.
        if (inventoryJob?.isActive == true || _conn.value != ConnState.CONNECTED) return
        readSource = source
        val gen = ++inventoryGen
        _lastError.value = null
        _inventoryRunning.value = true
        inventoryJob = scope.launch {
            try {
                body()
            } catch (e: CancellationException) {
                // The flag is cleared only if this run is still the current one. The exception is
                // then rethrown so the cancellation goes on.
                if (gen == inventoryGen) _inventoryRunning.value = false
                throw e
            } catch (t: Throwable) {
                Log.w(TAG, "inventory", t)
                _lastError.value = t.message ?: "Inventory error"
            }
            if (gen == inventoryGen) _inventoryRunning.value = false
        }
    }

    /**
     * Handle a hardware trigger key forwarded from the watch, driven by the configured
     * [triggerAction]. Only keys in Uwr6Protocol.TRIGGER_KEYS trigger; any other key is
     * only logged. ACTIVE mode only.
     */
    private var lastKeyAt = 0L
    private const val KEY_DEBOUNCE_MS = 250L     // ignore repeated key events

    private fun onWatchKey(code: Int) {
        val now = SystemClock.elapsedRealtime()
        // The debounce applies to every key code. A non-scan key pressed within 250 ms also blocks
        // a scan key that follows it.
        if (now - lastKeyAt < KEY_DEBOUNCE_MS) return
        lastKeyAt = now
        if (code !in Uwr6Protocol.TRIGGER_KEYS) {
            // Not a scan key: log only.
            Log.i(TAG, "watch key $code (not a scan key)")
            return
        }
        // Scan keys act only in ACTIVE mode, while connected and while the controller is not busy.
        if (mode != ReaderMode.ACTIVE || !isConnected || controller.isBusy) return
        when (triggerAction) {
            TriggerAction.TOGGLE ->
                if (_inventoryRunning.value) stopInventory() else startInventory(ReadSource.WATCH_KEY)
            TriggerAction.SINGLE ->
                // Ignore a press while an inventory is already running.
                if (!_inventoryRunning.value) readOnce(ReadSource.WATCH_KEY)
        }
    }

    // --- Demo mode --------------------------------------------------------------------------
    private val DEMO_EPCS = listOf(
        "E28011700000020C4B4A1234",
        "E2003412013FC00000000123",
        "3005FB63AC1F3681EC880468",
        "300000000000000000000009",
        "E2801170200003F1D5E6A7B8",
    )

    /**
     * Emits one demo read every 350 ms, cycling through the five EPCs, until the job is cancelled.
     */
    private suspend fun runDemoInventory() {
        var i = 0
        while (coroutineContext.isActive) {
            delay(350)
            emitDemo(i++)
        }
    }

    private suspend fun runDemoOnce() {
        // Two reads 300 ms apart, then a 900 ms hold, so the running flag stays true for about 1.5
        // s.
        for (i in 0 until 2) { delay(300); emitDemo(i) }
        delay(900)
    }

    private fun emitDemo(i: Int) {
        val epc = DEMO_EPCS[i % DEMO_EPCS.size]
        // i * 7 % 30 is 0..29, so RSSI runs from -45 to -74. For example, i = 5 gives 35 % 30 = 5,
        // so -50.
        _tags.tryEmit(TagRead(epc, -45 - (i * 7 % 30), 1, 1, 0))
    }
}
