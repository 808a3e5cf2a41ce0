package com.mitazo.uwr6.demo.rfid

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.example.handheld.lib.CommandException
import com.example.handheld.lib.Device
import com.example.handheld.lib.OnBatteryListener
import com.example.handheld.lib.OnConnectionListener
import com.example.handheld.lib.OnHandleListener
import com.example.handheld.lib.OnUHFListener
import com.example.handheld.lib.Query
import com.example.handheld.lib.SelectParam
import com.mitazo.uwr6.demo.BleRequirements
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlin.jvm.internal.Ref

/**
 * Coroutine facade over the handheld SDK's [Device]. Every SDK call runs on one
 * dedicated worker thread and surfaces to the app as suspend functions / Flows.
 */
class RfidController(
    context: Context,
) {
    internal val appContext = context.applicationContext

    /** All SDK calls are serialized onto this worker thread. */
    private val sdkExecutor: ExecutorService =
        Executors.newSingleThreadExecutor { r -> Thread(r, "uwr6-sdk") }
    internal val sdk: CoroutineDispatcher = sdkExecutor.asCoroutineDispatcher()

    // -------------------------------------------------------------------------
    // State (safe to read from any thread)
    // -------------------------------------------------------------------------

    /** Set once a connect has finished its setup; read by screens. */
    @Volatile
    internal var connected = false
    val isConnected: Boolean get() = connected

    /** Number of SDK command calls in flight ([cmd] bodies only). */
    private val busyCount = AtomicInteger(0)

    /** True while any SDK command is in flight. */
    val isBusy: Boolean get() = busyCount.get() > 0

    /** True while a continuous or single inventory round is running. */
    val isReading: Boolean get() = rf != Rf.IDLE

    @Volatile
    internal var address: String? = null

    /** Advertised name, remembered for the GATT preset and the info page. */
    @Volatile
    private var watchName: String? = null

    // "Is this still my connection?" token (see [connect]).
    @Volatile
    private var connectAttempt = 0

    // Link-loss detection (see [linkLost]).
    @Volatile
    private var droppedGen = -1

    @Volatile
    private var gen = 0

    @Volatile
    private var downPolls = 0

    // Latest battery reading (from demand query / push).
    @Volatile
    private var batteryLevel: Int? = null

    @Volatile
    private var charging: Boolean? = null

    // Live EPC Gen2 session/target as last read from the reader; the select's
    // Action/Target depend on them.
    @Volatile
    private var querySession = 0

    @Volatile
    private var queryTargetB = false

    @Volatile
    private var queryKnown = false

    /** True once the stored frequency plan was applied on this connection. */
    @Volatile
    internal var planApplied = false

    // -------------------------------------------------------------------------
    // Flows
    // -------------------------------------------------------------------------

    private val _battery = MutableStateFlow<BatteryState?>(null)
    val battery: StateFlow<BatteryState?> = _battery.asStateFlow()

    /**
     * Key presses from the watch. No replay; a small buffer drops the oldest
     * press when full.
     */
    private val _keys =
        MutableSharedFlow<Int>(
            replay = 0,
            extraBufferCapacity = 16,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )
    val keys: SharedFlow<Int> = _keys.asSharedFlow()

    /**
     * Most recent key-down, retained as state so a screen that opens *after*
     * the press still sees it.
     */
    private val _lastKey = MutableStateFlow<Int?>(null)
    val lastKey: StateFlow<Int?> = _lastKey.asStateFlow()

    // -------------------------------------------------------------------------
    // Reader mode (single / continuous), persisted across restarts
    // -------------------------------------------------------------------------

    @Volatile
    var mode: ReaderMode = ReaderPrefs.mode(appContext)
        private set

    // -------------------------------------------------------------------------
    // SDK plumbing
    // -------------------------------------------------------------------------

    internal val device: Device by lazy {
        // Lazy, so listeners are registered exactly once, on first access.
        Device.getInstance(appContext).apply { registerListeners(this) }
    }

    @Volatile
    private var connectSignal: CompletableDeferred<Unit>? = null

    private fun registerListeners(d: Device) {
        d.setOnConnectionListener(
            object : OnConnectionListener {
                override fun onConnecting() = Unit

                override fun onConnected() {
                    // Only signals the pending connect; `connected` is set by
                    // connect() once its setup has finished.
                    connectSignal?.complete(Unit)
                }

                override fun onFailed() {
                    connectSignal?.completeExceptionally(IllegalStateException("Connection failed"))
                }

                override fun onDisconnected() {
                    // Mark the drop for this connection via [gen]; [linkLost]
                    // reports it.
                    droppedGen = gen
                    Log.i(TAG, "watch disconnected")
                }
            },
        )

        d.setOnUHFListener(
            object : OnUHFListener {
                override fun onInventory(
                    pc: ByteArray?,
                    epc: ByteArray?,
                    rssi: Int,
                ) {
                    // Tags may still arrive after a stop, so only forward them
                    // while the gate is open.
                    lastTagAt = now()
                    // lastTagAt is updated before the gate check, so settle also waits out tags
                    // that are still arriving after a stop.
                    if (!rfGate) return
                    if (epc == null || epc.isEmpty()) return
                    tagSink?.invoke(
                        TagRead(
                            Uwr6Protocol.toHex(epc),
                            Uwr6Protocol.rssi(rssi),
                            1,
                            1,
                            0,
                        ),
                    )
                }

                override fun onInventoryStop() = Unit
            },
        )

        d.setOnBatteryListener(
            object : OnBatteryListener {
                override fun onBattery(level: Int) {
                    // Ignore pushes while another command is in flight.
                    if (inFlight != null && inFlight != CMD_BATTERY) return
                    val pct = level.coerceIn(0, 100)
                    batteryLevel = pct
                    _battery.value = BatteryState(pct, charging)
                }

                override fun onCharge(isCharging: Boolean) {
                    if (inFlight != null && inFlight != CMD_BATTERY) return
                    charging = isCharging
                    // Charging state is published only once a level is known, because BatteryState
                    // needs both values.
                    batteryLevel?.let { _battery.value = BatteryState(it, isCharging) }
                }
            },
        )

        d.setOnHandleListener(
            object : OnHandleListener {
                override fun onDown(key: Int) {
                    _lastKey.value = key
                    // tryEmit never suspends. With DROP_OLDEST it never fails either; the oldest
                    // buffered press is lost instead.
                    _keys.tryEmit(key)
                }

                override fun onUp(key: Int) = Unit
            },
        )

        d.setOnBarcodeListener(EmptyBarcodeListener())

        d.setOnUpgradeListener(EmptyUpgradeListener())
    }

    /** Default BluetoothAdapter via the system service. */
    private fun adapter(): BluetoothAdapter? =
        (appContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    // -------------------------------------------------------------------------
    // Scan
    // -------------------------------------------------------------------------

    /** Active scan callback, kept so stop/start can detach the right one. */
    internal var scanCallback: ScanCallback? = null

    /**
     * Start a BLE scan and report each result to [onDevice]; scan failures go to
     * [onFailed]. Runs on the main thread.
     */
    suspend fun startScan(
        onDevice: (BleDevice) -> Unit,
        onFailed: (code: Int) -> Unit,
    ): Result<Unit> =
        withContext(Dispatchers.Main) {
            runCatching {
                if (!BleRequirements.hasAllPermissions(appContext)) {
                    error("Bluetooth permission not granted")
                }
                val scanner = adapter()?.takeIf { it.isEnabled }?.bluetoothLeScanner
                    ?: error("Bluetooth is off")
                // Only one scan callback is active at a time.
                stopScanNow()

                val cb = ScanReportCallback(this@RfidController, onFailed, onDevice)
                scanCallback = cb
                scanner.startScan(
                    null,
                    ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                    cb,
                )
            }.onFailure { Log.w(TAG, "startScan: ${it.message}") }
        }

    /** Stop any in-progress scan (idempotent). Main thread like our callback. */
    suspend fun stopScan() {
        withContext(Dispatchers.Main) { stopScanNow() }
    }

    private fun stopScanNow() {
        scanCallback?.let { cb ->
            scanCallback = null
            // Stop errors are ignored, and the callback is forgotten first, so a repeat call does
            // nothing.
            runCatching { adapter()?.bluetoothLeScanner?.stopScan(cb) }
        }
    }

    // -------------------------------------------------------------------------
    // Connection
    // -------------------------------------------------------------------------

    suspend fun connect(
        address: String,
        name: String?,
    ): Result<Unit> =
        withContext(sdk) {
            // getInstance may throw on first access, and that is reported as a failed connect.
            val d = runCatching { device }.getOrElse { return@withContext Result.failure(it) }

            // claim this connect attempt (see [disconnect])
            val attempt = ++connectAttempt

            fun current(): Boolean = attempt == connectAttempt

            var signal: CompletableDeferred<Unit>? = null
            try {
                // Validation failures are thrown inside the try, so they also go through the
                // failure path and friendly().
                require(BluetoothAdapter.checkBluetoothAddress(address)) {
                    "Invalid Bluetooth address: $address"
                }
                if (!BleRequirements.canConnect(appContext)) {
                    error("Bluetooth permission not granted")
                }
                adapter()?.takeIf { it.isEnabled } ?: error("Bluetooth is off")

                // reset state before the fresh connect
                connected = false
                queryKnown = false
                planApplied = false
                // This only closes the local gate. The link is reset by the disconnect below.
                stopRfNow()

                // clear any previous/half-open link, then make sure the address is
                // known to the stack (see [findIfUnknown]).
                runCatching { d.disconnect() }
                findIfUnknown(address)
                // The scan in findIfUnknown suspends, so a disconnect may have claimed a newer
                // attempt in the meantime.
                if (!current()) error(CANCELLED)

                // preset the GATT profile (see selectGattProfile)
                selectGattProfile(d, name)

                // Bump gen before starting the link, so a late onDisconnected from the previous
                // link records an older generation and does not mark this one as dropped.
                gen += 1
                val s = CompletableDeferred<Unit>()
                // Publish the signal before d.connect, so an onConnected that fires right away
                // still finds it to complete.
                connectSignal = s
                signal = s
                this@RfidController.address = address
                watchName = name
                if (!d.connect(address)) error("Could not start the Bluetooth connection")

                val linked = withTimeoutOrNull(CONNECT_TIMEOUT_MS) {
                    LinkedSignalWait(Ref.ObjectRef<CompletableDeferred<Unit>>().apply { element = s })()
                } ?: false
                // Check ownership before the timeout result, so a cancelled attempt always reports
                // CANCELLED rather than a timeout.
                if (!current()) error(CANCELLED)
                if (!linked) error("The watch did not respond — is it switched on and in range?")
                // The worker thread is blocked for the warm-up, so every other SDK call waits
                // behind it.
                SystemClock.sleep(WARMUP_MS)

                // A version reply proves the reader answers.
                if (runCatching {
                        // Three attempts are made, and a blank version counts as no answer.
                        call<String>("version", 3, valid = { it.isNotBlank() }) { it.version }
                    }.isFailure
                ) {
                    throw IllegalStateException("Connected, but the watch does not answer")
                }

                // --- best-effort setup ---

                // abort a stale inventory left running by an earlier session
                call("stop", 1, block = StopInventory)
                call("select off", 2, block = SelectOffMode)

                // apply the saved buzzer setting
                call("buzzer", 1, block = WatchBuzzerApplier(this@RfidController))

                // re-apply the persisted hop/channel plan, but only when the reader
                // reports the plan's region.
                planApplied = false
                val plan = ReaderPrefs.frequency(appContext, address)
                if (plan != null) {
                    val region =
                        runCatching { call<Int>("get region", 2, valid = RegionCodeKnown) { it.region } }
                            .getOrNull()
                    // A null region means the read failed, so the plan is kept. A different region
                    // that was actually read clears it.
                    if (region != plan.regionCode) {
                        // Empty read = transient, not proof of a swap — keep the plan.
                        if (region != null) ReaderPrefs.clearFrequency(appContext, address)
                    } else {
                        runCatching {
                            call("hopping", 2, block = FrequencyHoppingSetter(plan))
                            // A fixed channel is only sent when hopping is off.
                            if (!plan.hopping) call("channel", 2, block = ChannelSetter(plan))
                            // The plan is marked applied only after every command succeeded. Any
                            // failure clears the stored plan.
                            planApplied = true
                        }.onFailure { e ->
                            Log.w(TAG, "re-applying frequency plan: ${e.message}")
                            ReaderPrefs.clearFrequency(appContext, address)
                        }
                    }
                }

                // seed the live Gen2 settings cache (session + A/B target) for
                // [withEpcFilter].
                runCatching { cacheQuery(call<Query?>("get query", 3) { it.query }!!) }

                downPolls = 0
                connected = true
                Result.success(Unit)
            } catch (e: Throwable) {
                // A superseded attempt returns CANCELLED without calling disconnect, so it never
                // tears down the link that a newer attempt or disconnect now owns.
                if (!current()) return@withContext Result.failure(IllegalStateException(CANCELLED))
                Log.w(TAG, "connect: ${e.message}")
                connected = false
                gen += 1
                runCatching { d.disconnect() }
                Result.failure(e.friendly("connect"))
            } finally {
                // Clear the shared signal only if it is still this attempt's. While this connect
                // is suspended in await, disconnect or a newer connect can run on the worker
                // thread and install or clear their own signal.
                if (signal != null && connectSignal === signal) connectSignal = null
            }
        }

    suspend fun disconnect() {
        withContext(sdk) {
            // invalidate the in-flight connect (see [connect]) before anything else,
            // so it aborts with CANCELLED.
            connectAttempt += 1
            // Fail the pending signal so a connect waiting in await wakes at once and sees
            // CANCELLED, instead of sitting out CONNECT_TIMEOUT_MS.
            connectSignal?.completeExceptionally(IllegalStateException(CANCELLED))
            connectSignal = null

            stopEpoch += 1 // cancel any pending start
            val wasConnected = connected
            connected = false
            rfGate = false
            rf = Rf.IDLE
            tagSink = null
            // Any onDisconnected still pending then records a generation that is already stale.
            gen += 1 // invalidate pending remote-disconnect callbacks
            // Only stop inventory when a link was up.
            if (wasConnected) runCatching { device.stopInventory() }
            runCatching { device.disconnect() }
            address = null
            querySession = 0
            queryTargetB = false
            queryKnown = false
            planApplied = false
            batteryLevel = null
            charging = null
            _battery.value = null
        }
    }

    /**
     * If the stack has never seen [address], scan briefly for it so the connect
     * can find it. Returns early whenever that isn't possible or needed.
     */
    private suspend fun findIfUnknown(address: String) {
        val a = adapter() ?: return
        val dev = runCatching { a.getRemoteDevice(address) }.getOrNull() ?: return
        val type = runCatching { dev.type }.getOrNull()
        // A device type that is already known, or that cannot be read, skips the scan.
        if (type == null || type != BluetoothDevice.DEVICE_TYPE_UNKNOWN) return
        if (!BleRequirements.hasAllPermissions(appContext)) return
        val scanner = a.bluetoothLeScanner ?: return
        val seen = CompletableDeferred<Unit>()
        val cb = SeenScanCallback(seen)
        val filter = ScanFilter.Builder().setDeviceAddress(address).build()
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        // When the scan cannot start, the connect goes ahead without waiting.
        if (runCatching { scanner.startScan(listOf(filter), settings, cb) }.isFailure) return
        try {
            // A timeout is not an error; the connect simply proceeds.
            withTimeoutOrNull(FIND_TIMEOUT_MS) { SeenAwaiter(seen)() }
        } finally {
            runCatching { scanner.stopScan(cb) }
        }
    }

    /**
     * True when the link is gone: not connected, a disconnect was reported for
     * this connection, Bluetooth is off or unavailable, or the GATT link has been
     * down for two consecutive polls.
     */
    fun linkLost(): Boolean {
        // droppedGen equals gen only if onDisconnected fired after the latest bump. Connect, a
        // failed connect and disconnect all bump gen, so older drop reports never match.
        if (!connected || droppedGen == gen) return true
        val a = adapter() ?: return true
        if (!a.isEnabled) return true
        val addr = address ?: return true
        val up =
            runCatching {
                val bm = appContext.getSystemService(BluetoothManager::class.java)
                bm.getConnectionState(a.getRemoteDevice(addr), BluetoothProfile.GATT) ==
                    BluetoothProfile.STATE_CONNECTED
            }.getOrDefault(false)
        // One poll with GATT down only counts. Two in a row are needed, and one poll with GATT up
        // resets the count. For example, polls of down, up, down give 1, 0, 1 and never report a
        // loss.
        downPolls = if (up) 0 else downPolls + 1
        return downPolls >= 2
    }

    // -------------------------------------------------------------------------
    // Inventory (Flow based)
    // -------------------------------------------------------------------------

    /**
     * Continuous inventory, re-issued every [roundMs] until collection ends.
     */
    fun inventory(roundMs: Int = RESEND_MS): Flow<TagRead> =
        callbackFlow {
            val session = Ref.IntRef()
            try {
                // Capture the epoch before switching threads. A requestStopInventory made in
                // between bumps stopEpoch, and startRf then throws instead of starting.
                val epoch = stopEpoch
                withContext(sdk) {
                    startContinuousInventory(session, this@RfidController, epoch, this@callbackFlow)
                }

                // The session check keeps the resend loop of a replaced flow from re-issuing
                // inventory for a newer session.
                val resend = launch { resendLoop(roundMs, this@RfidController, session) }
                awaitClose(cancelJob(resend))
            } finally {
                // Only stop our own session.
                if (session.element != 0) stopRf(session.element)
            }
        }.buffer(1024, BufferOverflow.DROP_OLDEST)

    /**
     * One timed inventory batch (the Single button). Closes itself after
     * [windowMs].
     */
    fun inventoryOnce(windowMs: Long = SINGLE_WINDOW_MS): Flow<TagRead> =
        callbackFlow {
            val session = Ref.IntRef()
            try {
                val epoch = stopEpoch
                withContext(sdk) {
                    startSingleInventory(session, this@RfidController, epoch, this@callbackFlow)
                }

                // Closing the channel ends awaitClose, and the finally block then stops this
                // session.
                val timer = launch { closeAfterWindow(this@callbackFlow, windowMs) }

                awaitClose(cancelTimer(timer))
            } finally {
                // Only stop our own session.
                if (session.element != 0) stopRf(session.element)
            }
        }.buffer(1024, BufferOverflow.DROP_OLDEST)

    /** Send a stop-inventory to the worker thread (e.g. the trigger was released). */
    fun requestStopInventory() {
        // Bump the epoch before stopRf, so a start still pending in settle aborts even when no
        // session is active yet.
        stopEpoch += 1
        stopRf(null)
    }

    /**
     * RF-phase tag acceptance gate: "stopped" means "not accepting" on our side.
     * Workers write the sink and then the gate; the callback reads the gate first.
     */
    @Volatile
    private var rfGate = false

    @Volatile
    private var tagSink: ((TagRead) -> Unit)? = null

    internal enum class Rf { IDLE, CONTINUOUS, SINGLE }

    @Volatile
    internal var rf: Rf = Rf.IDLE

    @Volatile
    internal var rfSession = 0

    @Volatile
    internal var lastCmdAt = 0L

    /** Time of the last tag callback, also while the gate is closed. */
    @Volatile
    private var lastTagAt = 0L

    /** Bumped by requestStopInventory()/disconnect() to cancel a start still pending. */
    @Volatile
    private var stopEpoch = 0

    internal fun startRf(
        kind: Rf,
        epoch: Int,
        sink: (TagRead) -> Unit,
    ): Int {
        check(connected) { "Not connected" }
        check(rf == Rf.IDLE) { "Already reading" }
        // Pace the start against the last SDK call and recent tags.
        settle()
        // The epoch is checked after settle, which may sleep up to about 1.8 s, so a stop
        // requested during that wait still cancels the start.
        if (epoch != stopEpoch) throw CancellationException("Stopped before reading started")
        // Sink first, then rf, then gate. The callback reads the gate first, so an open gate
        // always finds a sink.
        tagSink = sink // worker-thread write first ...
        rf = kind
        rfGate = true // ... then open the gate
        try {
            if (kind == Rf.SINGLE) {
                // Reset the SDK's private invTimes counter before a single round;
                // best-effort, a missing field is ignored.
                runCatching {
                    Device::class.java.getDeclaredField("invTimes").apply {
                        isAccessible = true
                        setLong(device, 0L)
                    }
                }
                device.inventoryOnce()
            } else {
                device.inventory()
            }
        } catch (e: Throwable) {
            // No session was started: close the gate again, so later starts and commands run.
            stopRfNow()
            throw e
        }
        lastCmdAt = now()
        return ++rfSession
    }

    /** @param session null = unconditional, else only that session is stopped. */
    private fun stopRf(session: Int?) {
        // A finishing flow whose session was already replaced must not stop the newer session. A
        // null session always stops.
        if (session != null && session != rfSession) return
        if (rf == Rf.IDLE) return // already stopped
        // The gate closes at once on the caller's thread. Only the stop command is queued to the
        // worker.
        stopRfNow()
        runCatching {
            // execute throws once the executor has been shut down, which the runCatching absorbs.
            sdkExecutor.execute {
                if (connected) runCatching { device.stopInventory() }
                lastCmdAt = now()
            }
        }
    }

    /** Close the acceptance gate and drop the sink. */
    private fun stopRfNow() {
        rfGate = false
        rf = Rf.IDLE
        tagSink = null
    }

    // -------------------------------------------------------------------------
    // Settings
    // -------------------------------------------------------------------------

    suspend fun setMode(newMode: ReaderMode): Result<Unit> {
        // Stored locally, not sent to the reader.
        mode = newMode
        ReaderPrefs.saveMode(appContext, newMode)
        return Result.success(Unit)
    }

    suspend fun getPower(): Result<PowerInfo> =
        cmd("power") {
            // Only a positive power counts as a reply.
            val current = call<Int>("get power", 3, valid = PowerInRange) { it.power }
            // The reader's range is fixed at 16–26 dBm.
            PowerInfo(current, current, Uwr6Protocol.POWER_MIN_DBM, Uwr6Protocol.POWER_MAX_DBM)
        }

    suspend fun setPower(dbm: Int): Result<Unit> =
        cmd("set power") { PowerApplyAction(dbm, this)() }

    suspend fun getRegion(): Result<RegionSettings> =
        cmd("region") {
            val region =
                Uwr6Protocol.Region.fromCode(
                    call<Int>("get region", 3, valid = RegionCodeKnown) { it.region },
                )!!
            // The stored plan is shown only once it was applied on this connection
            // and matches the reported region.
            val plan =
                address
                    ?.let { ReaderPrefs.frequency(appContext, it) }
                    ?.takeIf { planApplied && it.regionCode == region.code }
            if (plan != null) {
                // A stored channel is clamped into range. For example, with 50 channels a stored
                // 60 shows as 49.
                RegionSettings(region, plan.hopping, plan.channel.coerceIn(0, region.channels - 1), true)
            } else {
                // Read-only here (never set channel): the plan re-apply owns it.
                val ch =
                    runCatching {
                        call<Int>("get channel", 2, valid = ChannelInRegion(region)) { it.channel }
                    }.getOrNull()
                // When no plan applies, the display defaults to hopping on, and to channel 0 if
                // the read fails.
                RegionSettings(region, true, ch ?: 0, false)
            }
        }

    suspend fun setRegion(s: RegionSettings): Result<Unit> =
        cmd("set region") { RegionApplyAction(s, this)() }

    suspend fun getGen2(): Result<Gen2Settings> =
        cmd("gen2") {
            val q = call<Query?>("get query", 3) { it.query }!!
            cacheQuery(q)
            Gen2Settings(
                "Session" + (q.session and 3),
                Uwr6Protocol.targetName(q.target),
                // Inventory mode is always reported as static.
                "Static",
                q.q and 0xF,
            )
        }

    suspend fun setGen2(s: Gen2Settings): Result<Unit> =
        cmd("set gen2") { Gen2ApplyAction(s, this)() }

    suspend fun setWatchBuzzer(on: Boolean): Result<Unit> =
        cmd("buzzer") {
            call("buzzer", 1, block = BuzzerApplyAction(this, on))
            ReaderPrefs.saveWatchBuzzer(appContext, on)
        }

    suspend fun saveSettingsPermanent(): Result<Unit> =
        cmd("save") {
            call("save parameters", 2, block = SaveParametersAction)
        }

    suspend fun refreshBattery(): Result<BatteryState> =
        cmd(CMD_BATTERY) {
            val b = call(CMD_BATTERY, 2, BatteryArrayCheck, BatteryReader)
            // b[0] is taken as the level, and b[1] equal to 1 means charging.
            batteryLevel = b[0]
            charging = b[1] == 1
            BatteryState(b[0], b[1] == 1).also { _battery.value = it }
        }

    /** Individual queries so one failing echo can't sink the whole info page. */
    suspend fun getInfo(): Result<ReaderInfo> =
        cmd("info") {
            val firmware =
                runCatching { call<String>("version", 3, valid = FirmwareVersionNonBlank) { it.version } }
                    .getOrDefault("—")
            val uhf =
                runCatching { call<String>("uhf version", 3, valid = UhfPrefixMatch) { it.rfidVersion } }
                    .map { printable(it) }
                    .getOrDefault("—")
            val mcu =
                runCatching { call<String>("mcu version", 3, valid = McuPrefixMatch) { it.mcuVersion } }
                    .map { printable(it) }
                    .getOrDefault("—")
            ReaderInfo(
                printable(firmware),
                uhf,
                mcu,
                watchName?.takeUnless(Uwr6Protocol::isUwr6Name) ?: "IDTS-UWR6",
                address ?: "—",
                "EPC Gen2 / ISO 18000-63",
            )
        }

    // -------------------------------------------------------------------------
    // Tag memory operations
    // -------------------------------------------------------------------------

    /** Read words from a tag, optionally EPC-addressed and password-scoped. */
    suspend fun readMemory(
        bank: MemBank,
        wordAddress: Int,
        wordCount: Int,
        epcFilterHex: String?,
        accessPwdHex: String?,
    ): Result<String> =
        cmd("read") {
            ReadMemoryOperation(wordAddress, wordCount, accessPwdHex.orEmpty(), this, epcFilterHex.orEmpty(), bank)()
        }

    /** Write words to a tag's memory. */
    suspend fun writeMemory(
        bank: MemBank,
        wordAddress: Int,
        dataHex: String,
        epcFilterHex: String?,
        accessPwdHex: String?,
    ): Result<Unit> =
        cmd("write") {
            WriteMemoryAction(wordAddress, dataHex, accessPwdHex.orEmpty(), this, epcFilterHex.orEmpty(), bank)()
        }

    /** Set or clear a memory-bank lock. */
    suspend fun lock(
        region: LockRegion,
        op: LockOp,
        accessPwdHex: String?,
        epcFilterHex: String?,
    ): Result<Unit> =
        cmd("lock") {
            lockOperation(accessPwdHex.orEmpty(), this, epcFilterHex.orEmpty(), region, op)()
        }

    /**
     * Kill (permanently deactivate) a tag. Irreversible. A successful kill leaves
     * the tag silent.
     */
    suspend fun kill(
        killPwdHex: String?,
        epcFilterHex: String?,
    ): Result<Unit> =
        cmd("kill") {
            killOperation(killPwdHex.orEmpty(), this, epcFilterHex.orEmpty())()
        }

    // -------------------------------------------------------------------------
    // Cleanup
    // -------------------------------------------------------------------------

    /** Release the reader channel (inventory stop and disconnect). */
    fun shutdown() {
        connected = false
        stopRfNow()
        runCatching {
            sdkExecutor.execute {
                runCatching { device.stopInventory() }
                runCatching { device.disconnect() }
            }
            // Shutdown comes after queueing the task, and an already queued task still runs.
            sdkExecutor.shutdown()
        }
    }

    // -------------------------------------------------------------------------
    // Internals
    // -------------------------------------------------------------------------

    /** Runs [block] on the worker thread, mapping Throwables to a clean message. */
    private suspend fun <T> cmd(
        what: String,
        block: () -> T,
    ): Result<T> =
        withContext(sdk) {
            runCatching {
                check(connected) { "Not connected" }
                // covers both inventory kinds (one modal operator action at a time)
                check(rf == Rf.IDLE) { "Stop reading first" }
                busyCount.incrementAndGet()
                try {
                    block()
                } finally {
                    busyCount.decrementAndGet()
                }
            }.recoverCatching { throw it.friendly(what) }
                .onFailure { Log.w(TAG, "$what: ${it.message}") }
        }

    /**
     * Wait out the gap after the last command (longer after a failure), then
     * wait a bounded time for a quiet spell in the tag stream.
     */
    private fun settle() {
        // The next call waits for the later of the two floors. For example, lastCmdAt 1000 and
        // lastFailAt 950 give max(1150, 1250), so it waits until 1250.
        val ready = maxOf(lastCmdAt + CMD_GAP_MS, lastFailAt + AFTER_FAIL_MS)
        val wait = ready - now()
        if (wait > 0) SystemClock.sleep(wait)
        val deadline = now() + MAX_QUIET_WAIT_MS
        // Poll every 50 ms until 300 ms have passed with no tag, but give up 1500 ms after the
        // command gap has elapsed.
        while (now() - lastTagAt < TAG_QUIET_MS && now() < deadline) {
            SystemClock.sleep(50)
        }
    }

    /** Name of the command currently in flight. */
    @Volatile
    private var inFlight: String? = null

    @Volatile
    private var lastFailAt = 0L

    internal fun now(): Long = SystemClock.elapsedRealtime()

    /**
     * Runs one blocking SDK call behind the inter-command gap, up to [attempts]
     * times.
     *
     * @param valid treat a reply as good (retried otherwise).
     */
    internal fun <T> call(
        name: String,
        attempts: Int,
        valid: (T) -> Boolean = { true },
        block: (Device) -> T,
    ): T {
        var last: Throwable? = null
        // Each attempt settles first. After a failed attempt, the next one therefore waits at
        // least AFTER_FAIL_MS.
        repeat(attempts) {
            settle()
            inFlight = name
            try {
                val r = block(device)
                lastCmdAt = now()
                if (valid(r)) return r.also { inFlight = null }
                // A reply that fails valid counts as a failure for pacing, the same as a thrown
                // error.
                lastFailAt = now() // rejected reply
                last = IllegalStateException("Unexpected reply to $name")
            } catch (e: Throwable) {
                lastCmdAt = now()
                lastFailAt = now()
                last = e
            } finally {
                inFlight = null
            }
        }
        // With attempts of 0 or less nothing runs, and the generic failure is thrown.
        throw last ?: IllegalStateException("$name failed")
    }

    /**
     * Run [op] with an EPC Gen2 Select narrowing the population to the tag whose
     * EPC equals [epcHex], then always switch the select back off. A blank/null
     * [epcHex], or one that gives no mask, runs [op] unscoped.
     */
    internal fun <T> withEpcFilter(
        epcHex: String?,
        op: () -> T,
    ): T {
        val cleaned = epcHex?.trim().orEmpty()
        val mask = if (cleaned.isEmpty()) null else Uwr6Protocol.epcMask(cleaned)
        // With a blank or null EPC, or no mask from it, there is no query refresh and no select.
        if (mask == null) return op()

        // Refresh the cached Gen2 query (session + target) before the select.
        runCatching { cacheQuery(call("get query", 3, block = EpcFilterQueryGetter)) }
            .onFailure { e ->
                Log.w(TAG, "query refresh: ${e.message}")
                // A failed refresh only aborts when no query has ever been cached on this
                // connection.
                if (!queryKnown) error("Couldn't read the watch's Gen2 settings — try again")
                // else: reuse the cached values
            }

        // Action/Target for the live session + target.
        val (target, action) = Uwr6Protocol.selectTargetAndAction(querySession, queryTargetB)
        val sp =
            SelectParam().apply {
                setTarget(target)
                setAction(action)
                setMemoryBank(Uwr6Protocol.bankCode(MemBank.EPC))
                setPtr(Uwr6Protocol.EPC_MASK_START_BYTES)
                setMaskLength(mask.size)
                setMask(mask)
                setTruncate(false)
            }
        call("select", 2, block = SelectParamSetter(sp))
        call("select mode", 2, block = SelectModeSetter)
        return try {
            op()
        } finally {
            // Disabling the select is best-effort, so op's result or exception is what the caller
            // gets.
            runCatching { call("select off", 2, block = SelectOffMode) }
        }
    }

    /** Cache the live Gen2 settings from a query reply. */
    internal fun cacheQuery(q: Query) {
        // Only the low two bits give the session, 0 to 3. Any nonzero target is treated as B.
        querySession = q.session and 0x03
        queryTargetB = q.target != 0
        queryKnown = true
    }

    /** Switch the watch's on-board buzzer on or off. */
    internal fun applyBuzzer(
        d: Device,
        on: Boolean,
    ) {
        if (on) d.openBuzzer() else d.closeBuzzer(0)
    }

    /**
     * Preset the SDK's private GATT UUID profile for "Wearable U6 BLE" (and then
     * for the advertised name, if any) via reflection. Best-effort.
     */
    @Suppress("DiscouragedPrivateApi")
    private fun selectGattProfile(
        d: Device,
        name: String?,
    ) {
        runCatching {
            val init = Device::class.java.getDeclaredMethod("initUuid", String::class.java)
            init.isAccessible = true
            init.invoke(d, Uwr6Protocol.DEFAULT_WATCH_NAME)
            // The fixed name is applied first, then the advertised name, if any, is applied over
            // it.
            if (name != null) init.invoke(d, name)
        }.onFailure { e -> Log.w(TAG, "initUuid preset failed: $e") }
    }

    /**
     * Characters below space are dropped before trimming, and an empty result becomes a dash.
     */
    private fun printable(s: String): String = s.filter { it >= ' ' }.trim().ifEmpty { "—" }

    /** Map SDK throwables to something a human can act on. */
    private fun Throwable.friendly(what: String): Throwable {
        // Tag operations get a tag-specific message for a missing answer.
        val tagOp = setOf("read", "write", "lock", "kill").contains(what)
        val text =
            when {
                // The tag-op case must come before the generic -1 case.
                this is CommandException && code == -1 && tagOp ->
                    "No answer from the tag — no tag in range, wrong password, or memory locked"
                this is CommandException && code == -1 -> "The watch did not answer ($what)"
                // Only the low byte is shown. For example, code -2 prints as 0xFE.
                this is CommandException -> "The watch reported error 0x%02X (%s)".format(code and 0xFF, what)
                this is SecurityException -> "Bluetooth permission not granted"
                else -> message ?: "$what failed"
            }
        // When the mapped text equals the message, the original throwable is kept. Otherwise it is
        // wrapped, with the original kept as the cause.
        return if (text == message) this else IllegalStateException(text, this)
    }

    companion object {
        private const val TAG = "RfidController"

        /** In-flight name of the battery query; battery pushes are accepted only then or when idle. */
        private const val CMD_BATTERY = "battery"

        /** Command-gap floors enforced before each call (see [settle]). */
        private const val CMD_GAP_MS = 150L
        private const val AFTER_FAIL_MS = 300L

        /** Give up on a quiet spell after this long and send anyway. */
        private const val MAX_QUIET_WAIT_MS = 1500L

        /** Quiet time after the last tag before a command is sent. */
        private const val TAG_QUIET_MS = 300L

        private const val CONNECT_TIMEOUT_MS = 15_000L

        /** Pause after the link comes up before the first command. */
        private const val WARMUP_MS = 1_500L

        /** Bounded scan for an address the stack has not seen yet. */
        private const val FIND_TIMEOUT_MS = 6_000L

        /** Default resend period for continuous inventory. */
        const val RESEND_MS = 1_000

        /** Default single-press read window. */
        const val SINGLE_WINDOW_MS = 1_500L

        /** Failure message of a connect that was cancelled. */
        const val CANCELLED = "Connection cancelled"
    }
}
