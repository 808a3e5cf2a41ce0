/*
 * Holds the screen state for a Bluetooth RFID reader: device scanning, connecting, running an
 * inventory, counting tag reads, exporting them and reading or changing reader settings. Flows
 * from ReaderHub are collected in init and folded into one UiState flow, while one-off messages go
 * out through a separate events channel. Tag reads arrive through onTag and are added up in
 * tagAgg, then published to the state either at once or by a loop that runs every 200 ms while a
 * publisher job exists. Commands run in viewModelScope, set busy around the call to the controller
 * and report the result as an event.
 */
package com.mitazo.uwr6.demo.rfid

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitazo.uwr6.demo.BuildConfig
import com.mitazo.uwr6.demo.export.ExportMeta
import com.mitazo.uwr6.demo.export.InventoryExporter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

class RfidViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * This is a getter, so each use reads ReaderHub.controller again instead of keeping the value
     * seen at construction.
     */
    private val controller get() = ReaderHub.controller
    internal val hub = ReaderHub

    data class UiState(
        val conn: ConnState = ConnState.DISCONNECTED,
        val connectedName: String? = null,
        val scanning: Boolean = false,
        val scanError: String? = null,
        val devices: List<BleDevice> = emptyList(),
        val inventoryRunning: Boolean = false,
        val tags: List<TagRow> = emptyList(),
        val uniqueCount: Int = 0,
        val totalReads: Int = 0,
        val readRate: Int = 0,
        val busy: Boolean = false,
        val power: PowerInfo? = null,
        val region: RegionSettings? = null,
        val gen2: Gen2Settings? = null,
        val info: ReaderInfo? = null,
        val lastRead: String? = null,
        /** Watch-key reading (default) vs reading started only from the app. */
        val mode: ReaderMode = ReaderMode.ACTIVE,
        val triggerAction: TriggerAction = TriggerAction.TOGGLE,
        val watchBuzzer: Boolean = false,
        val battery: BatteryState? = null,
        /** Last raw key code seen (diagnostic). */
        val lastKey: Int? = null,
    )

    /**
     * Kept internal so the collector and handler classes given this ViewModel in init and
     * startScan can write it.
     */
    internal val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * Messages wait in a buffer until someone collects them. receiveAsFlow hands each message to
     * only one collector, so a message that has been shown is not shown again.
     */
    private val _events = Channel<String>(Channel.BUFFERED)
    val events: Flow<String> = _events.receiveAsFlow()

    // Scan results
    internal val devicesByAddr = HashMap<String, BleDevice>()
    /**
     * Keeps addresses in the order they were found, which the map cannot do. startScan clears both
     * the list and the map before each scan.
     */
    internal val scanOrder = ArrayList<String>()

    // Inventory accumulation, keyed by EPC.
    private val tagAgg = LinkedHashMap<String, TagRow>()
    /**
     * Adds up every counted read, including the extra reads a single TagRead can stand for.
     * sessionStartMs stays 0 until the first read of a session.
     */
    private var totalReads = 0
    private var sessionStartMs = 0L

    // Read rate is averaged over the run since the last start or clear.
    private var runStartElapsed = 0L
    /**
     * Holds the read total at the start of the run, so reads from before the run do not raise the
     * rate.
     */
    private var runStartReads = 0

    private companion object {
        const val DEMO_ADDRESS = "C4:7F:0E:21:6E:2F"
        /** Auto-stop the BLE scan after this. */
        const val SCAN_TIMEOUT_MS = 30_000L
    }
    private var scanTimeout: Job? = null
    private var publisher: Job? = null
    /**
     * Set by onTag while the publisher loop runs, so the next tick knows there is something to
     * publish.
     */
    private var dirty = false

    init {
        hub.init(app)

        // Mirror the connection state and reader name from the hub.
        viewModelScope.launch {
            combine(hub.conn, hub.readerName, ConnAndNameCombiner()).collect(ConnStateCollector(this@RfidViewModel))
        }
        // Surface reader errors as events, skipping the value present at start.
        viewModelScope.launch {
            // filterNotNull also skips cleared errors, so only real error messages become events.
            hub.lastError.drop(1).filterNotNull().collect(MessageCollector(this@RfidViewModel))
        }
        viewModelScope.launch {
            hub.inventoryRunning.collect(RunningCollector(this@RfidViewModel))
        }
        // Aggregate reads locally; the publisher throttles UI updates.
        viewModelScope.launch {
            hub.tags.collect(TagCollector(this@RfidViewModel))
        }
        viewModelScope.launch {
            hub.battery.collect(BatteryCollector(this@RfidViewModel))
        }
        // Last raw key code from the watch (diagnostic).
        viewModelScope.launch {
            hub.lastKey.collect { k -> _state.update { it.copy(lastKey = k) } }
        }

        // Seed mode, trigger and buzzer settings.
        _state.update {
            // Mode and trigger come from the hub, and the buzzer flag from stored preferences,
            // before any reader is asked.
            it.copy(
                mode = hub.mode,
                triggerAction = hub.triggerAction,
                watchBuzzer = ReaderPrefs.watchBuzzer(app),
            )
        }
        if (BuildConfig.DEMO_MODE) seedDemo()
    }

    // ── Demo ─────────────────────────────────────────────────────────────
    /** Fills the state with demo tags and reader settings. */
    private fun seedDemo() {
        val now = System.currentTimeMillis()
        val demo = listOf(
            Triple("E28011700000020C4B4A1234", 42, -48),
            Triple("E2003412013FC00000000123", 37, -55),
            Triple("3005FB63AC1F3681EC880468", 29, -61),
            Triple("300000000000000000000009", 18, -67),
            Triple("E2801170200003F1D5E6A7B8", 11, -72),
        )
        // The session is dated 95 s back. Tag i is first seen at now − 95 000 + i·4 000 ms and
        // last seen at now − 6 000 + i·1 000 ms, so i = 2 gives −87 s and −4 s. The demo counts
        // add up to 137 total reads.
        tagAgg.clear(); totalReads = 0; sessionStartMs = now - 95_000
        demo.forEachIndexed { i, (epc, n, rssi) ->
            totalReads += n
            tagAgg[epc] = TagRow(epc, n, rssi, now - 95_000 + i * 4_000L, now - 6_000 + i * 1_000L)
        }
        _state.update {
            it.copy(
                tags = tagAgg.values.sortedByDescending { a -> a.count },
                uniqueCount = tagAgg.size,
                totalReads = totalReads,
                readRate = 0,
                power = PowerInfo(26, 26, Uwr6Protocol.POWER_MIN_DBM, Uwr6Protocol.POWER_MAX_DBM),
                region = RegionSettings(Uwr6Protocol.Region.EU, hopping = false, channel = 4),
                gen2 = Gen2Settings("Session1", "A", "Static", 4),
                info = ReaderInfo(
                    "UWR6 V1.1.7", "M100 V2.4.1", "MCU V1.0.6",
                    "IDTS-UWR6", DEMO_ADDRESS, "EPC Gen2 / ISO 18000-63",
                ),
                mode = hub.mode,
            )
        }
    }

    // ── Scan / connect ──────────────────────────────────────────────────
    fun startScan() {
        // Returns early on a repeat call while a scan runs, so the found list is not wiped halfway
        // through.
        if (_state.value.scanning) return
        devicesByAddr.clear(); scanOrder.clear()
        _state.update { it.copy(scanning = true, scanError = null, devices = emptyList()) }
        viewModelScope.launch {
            // If starting fails, the message is stored as scanError and stopScan clears the
            // scanning flag.
            val r = controller.startScan(DeviceFoundHandler(this@RfidViewModel), ScanFailedHandler(this@RfidViewModel))
            r.onFailure { e ->
                _state.update { it.copy(scanError = e.message ?: "Scan failed") }; stopScan()
            }
        }
        // Cancels any earlier timer, so only the latest scan's 30 s timeout can stop the scan.
        scanTimeout?.cancel()
        scanTimeout = viewModelScope.launch {
            delay(SCAN_TIMEOUT_MS)
            stopScan()   // scanning clears only if still scanning
        }
    }

    fun stopScan() {
        // The timer is cancelled before the guard, so a call when no scan is running still removes
        // a waiting timeout. When the timer itself calls this, the rest still runs, because
        // nothing in between suspends. controller.stopScan runs in its own new coroutine.
        scanTimeout?.cancel(); scanTimeout = null
        if (!_state.value.scanning) return
        _state.update { it.copy(scanning = false) }
        viewModelScope.launch { controller.stopScan() }
    }

    fun connect(device: BleDevice) {
        stopScan()
        viewModelScope.launch {
            setBusy(true)
            // The message is not shown again if it matches hub.lastError, which the error
            // collector has already emitted, or if it is the controller's cancel message.
            hub.connect(device.address, device.name).fold(
                onSuccess = {
                    emit("Connected to ${device.name}")
                },
                onFailure = {
                    if (it.message != hub.lastError.value && it.message != RfidController.CANCELLED)
                        emit(it.message ?: "Connection failed")
                }
            )
            // Runs after both success and failure, because fold returns normally either way.
            setBusy(false)
        }
    }

    fun disconnect() {
        viewModelScope.launch {
            hub.disconnect()
            // Runs only after hub.disconnect returns, so the tag list is cleared after the link is
            // closed.
            resetSession()
            emit("Disconnected")
        }
    }

    // ── Inventory ───────────────────────────────────────────────────────
    fun toggleInventory() {
        // If inventory is running, this stops it. If not, it starts a new, cleared session, but
        // only when connected. When disconnected and idle, the call does nothing.
        if (hub.inventoryRunning.value) stopInventory()
        else if (_state.value.conn == ConnState.CONNECTED) {
            resetSession(); hub.startInventory(ReadSource.APP)
        }
    }

    fun stopInventory() { hub.stopInventory() }

    /**
     * resetSession has set totalReads to 0, so the rate baseline is moved to now with 0 reads to
     * match.
     */
    fun clearTags() { resetSession(); runStartElapsed = SystemClock.elapsedRealtime(); runStartReads = 0 }

    private fun resetSession() {
        tagAgg.clear(); totalReads = 0; sessionStartMs = 0L; dirty = false
        _state.update { it.copy(tags = emptyList(), uniqueCount = 0, totalReads = 0, readRate = 0) }
    }

    internal fun onTag(t: TagRead) {
        val now = System.currentTimeMillis()
        // A read may stand for several; count it at least once.
        val inc = t.readCount.coerceAtLeast(1)
        if (sessionStartMs == 0L) sessionStartMs = now
        totalReads += inc
        val prev = tagAgg[t.epc]
        // A new EPC starts with first and last seen both set to now. A known EPC adds to its count
        // and updates its last RSSI and time.
        tagAgg[t.epc] = if (prev == null) TagRow(t.epc, inc, t.rssi, now, now)
        else prev.copy(count = prev.count + inc, lastRssi = t.rssi, lastSeenMs = now)
        // Without a publisher job, each read is published at once. With one, the read only sets
        // dirty and waits for the next 200 ms tick.
        if (publisher == null) publishTags() else dirty = true
    }

    /** Start a fresh inventory run: re-anchor the rate baseline. */
    internal fun startPublisher() {
        // The baseline takes the current total so the rate counts only reads from this run. Any
        // earlier loop is cancelled first, so only one loop ever runs.
        runStartElapsed = SystemClock.elapsedRealtime(); runStartReads = totalReads
        publisher?.cancel()
        publisher = viewModelScope.launch {
            while (isActive) {
                delay(200L)   // coalesce UI updates while inventorying
                // dirty is cleared before publishing, so a read that lands during publishTags sets
                // it again for the next tick.
                if (dirty) { dirty = false; publishTags() }
            }
        }
    }

    internal fun stopPublisher() { publisher?.cancel(); publisher = null }

    internal fun publishTags() {
        // The rate is reads per second since the run started. For example, 300 reads in 1 500 ms
        // gives 300·1000/1500 = 200. Elapsed time is at least 1 ms, which prevents dividing by
        // zero. With no publisher, the last rate is kept.
        val rate = if (publisher != null) {
            val elapsed = (SystemClock.elapsedRealtime() - runStartElapsed).coerceAtLeast(1L)
            ((totalReads - runStartReads) * 1000L / elapsed).toInt()
        } else _state.value.readRate
        _state.update {
            it.copy(
                tags = tagAgg.values.sortedByDescending { a -> a.count },
                uniqueCount = tagAgg.size, totalReads = totalReads, readRate = rate
            )
        }
    }

    suspend fun export(kind: InventoryExporter.Kind): Result<File> {
        // Snapshot the rows before handing them to the IO dispatcher.
        val rows = tagAgg.values.toList()
        // Fails early with no rows, so the exporter is never called with an empty list.
        if (rows.isEmpty()) return Result.failure(IllegalStateException("No tags to export yet"))
        // The reader name falls back to the stored name when nothing is connected. A session start
        // of 0 falls back to the earliest firstSeenMs among the rows.
        val meta = ExportMeta(
            reader = _state.value.connectedName ?: ReaderPrefs.name(getApplication()),
            mode = if (hub.mode == ReaderMode.ACTIVE) "Active (watch key)" else "Passive (app)",
            sessionStartMs = sessionStartMs.takeIf { it > 0 } ?: rows.minOf { it.firstSeenMs },
            exportedMs = System.currentTimeMillis(),
        )
        return withContext(Dispatchers.IO) {
            // runCatching turns any exception from the exporter into a failed Result instead of
            // throwing it to the caller.
            runCatching { InventoryExporter.export(getApplication(), kind, rows, meta) }
        }
    }

    internal suspend fun refreshAll(onlyMissing: Boolean = false) {
        // Mode and trigger are kept in the app, so re-stamp them on each refresh.
        _state.update { it.copy(mode = hub.mode, triggerAction = hub.triggerAction) }
        // This snapshot decides which values to fetch. With onlyMissing, a value already loaded is
        // not asked for again.
        val st = _state.value
        if (!onlyMissing || st.power == null)
            // The fetches run one after another. A failed fetch is ignored and leaves the old
            // value in place.
            controller.getPower().onSuccess { v -> _state.update { it.copy(power = v) } }
        if (!onlyMissing || st.region == null)
            controller.getRegion().onSuccess { v -> _state.update { it.copy(region = v) } }
        if (!onlyMissing || st.gen2 == null)
            controller.getGen2().onSuccess { v -> _state.update { it.copy(gen2 = v) } }
    }

    // ── Reading trigger / watch ──────────────────────────────────────────
    fun setMode(active: Boolean, action: TriggerAction) {
        val mode = if (active) ReaderMode.ACTIVE else ReaderMode.PASSIVE
        viewModelScope.launch {
            // The state and event change only after hub.setMode returns.
            hub.setMode(mode)
            hub.triggerAction = action
            _state.update { it.copy(mode = mode, triggerAction = action) }
            emit(if (active) "Watch key reads tags (${label(action)})" else "Only the app starts reading")
        }
    }

    fun setWatchBuzzer(on: Boolean) = op(if (on) "Watch beeps on read" else "Watch buzzer off") {
        // The buzzer flag changes only on success, so after a failure the state still shows the
        // old setting.
        controller.setWatchBuzzer(on).onSuccess { _state.update { s -> s.copy(watchBuzzer = on) } }
    }

    // ── Settings ─────────────────────────────────────────────────────────
    fun applyPower(dbm: Int) = op("RF power set to $dbm dBm") {
        // also returns the setPower result to op. Power is read back whatever that result is, so
        // the screen shows the reader's own value.
        controller.setPower(dbm).also { controller.getPower().onSuccess { v -> _state.update { s -> s.copy(power = v) } } }
    }

    fun applyRegion(r: RegionSettings) = op(
        "Region: ${r.region.label} · ${if (r.hopping) "hopping" else r.region.channelLabel(r.channel)}"
    ) {
        // On success the region is stored exactly as sent. It is not read back from the reader.
        controller.setRegion(r).onSuccess { _state.update { s -> s.copy(region = r) } }
    }

    fun applyGen2(s: Gen2Settings) = op("Gen2 settings applied") {
        controller.setGen2(s).onSuccess { _state.update { st -> st.copy(gen2 = s) } }
    }

    fun savePermanent() = op("Settings saved to the watch") { controller.saveSettingsPermanent() }

    // ── Memory / lock / kill ─────────────────────────────────────────────
    fun readMemory(bank: MemBank, wordAddr: Int, wordCount: Int, epc: String?, pwd: String) = viewModelScope.launch {
        setBusy(true)
        // Both outcomes write lastRead, so the result stays on screen after the event message is
        // gone.
        controller.readMemory(bank, wordAddr, wordCount, epc, pwd)
            .onSuccess { data -> _state.update { it.copy(lastRead = "$bank @$wordAddr ($wordCount" + "w): $data") }; emit("Read OK") }
            .onFailure { e -> _state.update { it.copy(lastRead = "Read failed: ${e.message}") }; emit("Read failed: ${e.message}") }
        setBusy(false)
    }

    fun writeMemory(bank: MemBank, wordAddr: Int, dataHex: String, epc: String?, pwd: String) =
        op("Wrote $bank @$wordAddr") { controller.writeMemory(bank, wordAddr, dataHex, epc, pwd) }

    fun lock(region: LockRegion, lockOp: LockOp, pwd: String, epc: String?) =
        op("$lockOp $region done") { controller.lock(region, lockOp, pwd, epc) }

    fun kill(killPwd: String, epc: String?) = op("Tag killed") { controller.kill(killPwd, epc) }

    fun refreshInfo() = viewModelScope.launch {
        setBusy(true)
        controller.getInfo().onSuccess { i -> _state.update { it.copy(info = i) } }
            .onFailure { emit("Info failed: ${it.message}") }
        setBusy(false)
    }

    // ── Internals ───────────────────────────────────────────────────────
    private fun op(successMsg: String, block: suspend () -> Result<Any?>) = viewModelScope.launch {
        setBusy(true)
        block().onSuccess { emit(successMsg) }.onFailure { emit(it.message ?: "Operation failed") }
        setBusy(false)
    }

    private fun label(action: TriggerAction) =
        if (action == TriggerAction.TOGGLE) "press to start / stop" else "single read per press"

    private fun setBusy(b: Boolean) { _state.update { it.copy(busy = b) } }

    /**
     * trySend never suspends. Its result is ignored, so a message is lost when the buffer is full.
     */
    internal fun emit(msg: String) { _events.trySend(msg) }
}
