package com.mitazo.uwr6.demo.ime

import android.content.ComponentName
import android.content.Context
import android.inputmethodservice.InputMethodService
import android.provider.Settings
import android.text.InputType
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import com.mitazo.uwr6.demo.BleRequirements
import com.mitazo.uwr6.demo.R
import com.mitazo.uwr6.demo.rfid.ConnState
import com.mitazo.uwr6.demo.rfid.ReadSource
import com.mitazo.uwr6.demo.rfid.ReaderHub
import com.mitazo.uwr6.demo.rfid.ReaderMode
import com.mitazo.uwr6.demo.rfid.ReaderPrefs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/**
 * Input method that types the EPCs of tags read by the connected RFID reader
 * into the focused field, with buttons to connect/disconnect the reader and to
 * start/stop a keyboard-owned inventory.
 */
class RfidKeyboardService : InputMethodService() {

    companion object {
        private const val TAG = "RfidKeyboard"
        private const val FIELD_SWITCH_MS = 400L

        /** Is THIS keyboard the current system input-method? */
        fun isSelected(ctx: Context): Boolean {
            val cur = Settings.Secure.getString(
                ctx.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD
            ) ?: return false
            val cn = ComponentName.unflattenFromString(cur) ?: return false
            // ComponentName equality compares package and class, so the short and full flattened
            // forms both match.
            return cn == ComponentName(ctx, RfidKeyboardService::class.java)
        }
    }

    /**
     * SupervisorJob keeps one failing collector from cancelling the others. Main.immediate runs
     * them on the main thread, so the shared state here is not accessed concurrently.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // ---- views owned by the layout ----
    private var hint: TextView? = null
    private var status: TextView? = null

    // ---- keyboard state ----
    private var armedByKeyboard = false                // we own the session

    private var windowShown = false
    private val typed = HashSet<String>()                 // dedupe set (per session)
    // One bounded queue drained by a single typer coroutine, so tags are
    // typed serially; when flooded the oldest entries are dropped.
    private val typeQueue = Channel<String>(512, BufferOverflow.DROP_OLDEST)
    // Bumped each time a new input starts (restarts of the same input are
    // ignored). After ENTER in a single-line field the typer waits for it to
    // change, i.e. for focus to move to the next field.
    private val inputGen = MutableStateFlow(0)

    // ---------- lifecycle ----------

    override fun onCreate() {
        super.onCreate()
        ReaderHub.init(this)

        // Connection + inventory state drive the session contract and the UI.
        scope.launch {
            ReaderHub.conn.collect { onConnectionChanged(it) }
        }
        scope.launch {
            // Local to this collector. If the first value emitted is already true, it is handled
            // as a fresh start.
            var wasRunning = false
            ReaderHub.inventoryRunning.collect { running ->
                // A scan that starts (stopped -> running) begins with an
                // empty dedupe set.
                if (running && !wasRunning) {
                    typed.clear()
                    if (windowShown && ReaderHub.readSource != ReadSource.APP) {
                        // The keyboard is on screen and the scan was not
                        // started by the app -> the keyboard owns it.
                        armedByKeyboard = true
                    }
                }
                // Any stop, whoever caused it, drops ownership, so a later disarm() cannot stop a
                // scan the keyboard did not start.
                if (!running) armedByKeyboard = false
                wasRunning = running
                updateUi()
            }
        }
        scope.launch { ReaderHub.lastError.collect { updateUi() } }
        scope.launch {
            // Only take tags in while the keyboard is visible.
            ReaderHub.tags.collect { tag ->
                if (windowShown) enqueue(tag.epc)
            }
        }
        // One typer -> the queue drains serially.
        scope.launch {
            // A single consumer that runs until the scope is cancelled.
            for (epc in typeQueue) typeOne(epc)
        }
    }

    override fun onCreateInputView(): View {
        val v = LayoutInflater.from(this).inflate(R.layout.keyboard_view, null)
        status = v.findViewById(R.id.kbStatus)
        hint = v.findViewById(R.id.kbHint)
        cbEnter = v.findViewById(R.id.kbEnter)
        cbDedupe = v.findViewById(R.id.kbDedupe)

        btnConnect = v.findViewById<Button>(R.id.kbConnect)
        btnRead = v.findViewById<Button>(R.id.kbRead)
        btnConnect?.setOnClickListener { onConnectClicked() }
        btnRead?.setOnClickListener { onReadClicked() }

        v.findViewById<Button>(R.id.kbSwitch)?.setOnClickListener {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                .showInputMethodPicker()
        }

        updateUi()
        return v
    }

    override fun onWindowShown() {
        super.onWindowShown()
        // Repeated show callbacks without a hide in between must not reset the dedupe set
        // mid-session.
        if (windowShown) return
        windowShown = true
        Log.d(TAG, "window shown")
        typed.clear()
        updateUi()
    }

    override fun onWindowHidden() {
        // Cleared first, so the tag collector stops queueing before the queue is drained.
        windowShown = false
        Log.d(TAG, "window hidden")
        // Tags still queued for an editor that is gone must not
        // land whenever the next field shows up.
        while (typeQueue.tryReceive().isSuccess) { /* drop */ }
        disarm()
        updateUi()
        super.onWindowHidden()
    }

    override fun onStartInput(attribute: EditorInfo?, restarting: Boolean) {
        super.onStartInput(attribute, restarting)
        // Only a new input bumps the generation, so a restart of the same field does not release
        // the typer early.
        if (!restarting) inputGen.value++   // real focus change
    }

    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        updateUi()
    }

    // ---------- session ----------

    /** Stops the inventory, but only when the keyboard started it. */
    private fun disarm() {
        if (armedByKeyboard) {
            Log.d(TAG, "disarm")
            ReaderHub.stopInventory()
            armedByKeyboard = false
        }
    }

    private fun onConnectionChanged(c: ConnState) {
        // Losing or leaving the connection ends any keyboard-owned session.
        if (c != ConnState.CONNECTED) armedByKeyboard = false
        updateUi()
    }

    /** Queue one tag for typing. Blank values are dropped and, with dedupe
     *  enabled, so are values already typed in this session. */
    private fun enqueue(value: String) {
        val text = value.trim()
        if (text.isEmpty()) return
        // A missing checkbox (input view not yet created) counts as checked, so dedupe defaults to
        // on. The value is recorded in `typed` only when dedupe is active, so with dedupe off a
        // later switch to on will not filter earlier values.
        if (cbDedupe?.isChecked != false && !typed.add(text)) return
        // With DROP_OLDEST this never suspends; a full queue of 512 evicts the oldest tag instead
        // of rejecting this one.
        typeQueue.trySend(text)
    }

    /** Type the tag and, when enabled, ENTER right after it. In a single-line
     *  field the ENTER usually moves focus to the next field, so the typer
     *  waits up to FIELD_SWITCH_MS for a new input to start before typing
     *  the next tag. */
    private suspend fun typeOne(epc: String) {
        // The tag has already left the queue, so it is lost rather than retried.
        val conn = currentInputConnection ?: run {
            // Nothing focused: this tag is dropped.
            Log.w(TAG, "no input connection — nothing focused")
            return
        }
        conn.commitText(epc, 1)
        // As with dedupe, a missing checkbox means ENTER is sent.
        if (cbEnter?.isChecked != false) {
            // A multi-line field keeps focus after ENTER, so there is
            // nothing to wait for there.
            val multiLine = (currentInputEditorInfo?.inputType
                ?.and(InputType.TYPE_TEXT_FLAG_MULTI_LINE) ?: 0) != 0
            // Captured before ENTER is sent, so a focus change triggered by that ENTER is still
            // seen even if the new input starts before `first` begins collecting.
            val gen = inputGen.value
            sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER)
            if (!multiLine) {
                // On timeout this yields null and the next tag is typed anyway, so a field whose
                // ENTER does not move focus costs at most 400 ms per tag.
                withTimeoutOrNull(FIELD_SWITCH_MS) { inputGen.first { it != gen } }
            }
        }
    }
    private var cbEnter: CheckBox? = null
    private var cbDedupe: CheckBox? = null

    // ---------- buttons ----------

    private var btnConnect: Button? = null
    private var btnRead: Button? = null

    private fun onConnectClicked() {
        if (ReaderHub.conn.value != ConnState.DISCONNECTED) {
            // Ownership is cleared here, so the connection observer has nothing left to do.
            disarm()                              // stop our own scan before disconnecting
            scope.launch { ReaderHub.disconnect() }
            return
        }
        val addr = ReaderPrefs.address(this)
        if (addr == null) {
            setStatus(getString(R.string.kb_no_reader)); return
        }
        if (!BleRequirements.canConnect(this)) {
            setStatus(getString(R.string.kb_need_perms)); return
        }
        if (!BleRequirements.isBluetoothOn(this)) {
            setStatus(getString(R.string.kb_bt_off)); return
        }
        // The stored address doubles as the display name when none is saved.
        scope.launch { ReaderHub.connect(addr, ReaderPrefs.name(this@RfidKeyboardService) ?: addr) }
    }

    private fun onReadClicked() {
        if (!ReaderHub.isConnected) return
        if (ReaderHub.inventoryRunning.value) {
            ReaderHub.stopInventory()
            armedByKeyboard = false
        } else {
            typed.clear()                         // a fresh scan never dedupes vs old
            ReaderHub.startInventory(ReadSource.KEYBOARD)
            armedByKeyboard = true
        }
    }

    // ---------- UI ----------

    private fun setStatus(text: String) { status?.text = text }

    private fun updateUi() {
        val conn = ReaderHub.conn.value
        val running = ReaderHub.inventoryRunning.value
        val armed = conn == ConnState.CONNECTED && ReaderHub.mode == ReaderMode.ACTIVE

        // ---- status line ----
        val name = ReaderHub.readerName.value ?: "reader"
        setStatus(when (conn) {
            ConnState.CONNECTED -> getString(
                if (running) R.string.kb_status_reading
                else if (armed) R.string.kb_status_trigger
                else R.string.kb_status_ready,
                name
            )
            ConnState.CONNECTING -> getString(R.string.kb_connecting)
            ConnState.DISCONNECTED -> ReaderHub.lastError.value
                ?: getString(R.string.kb_disconnected)
        })

        // ---- hint ----
        hint?.setText(
            if (armed) R.string.kb_hint_active else R.string.kb_hint
        )

        // ---- buttons ----
        btnConnect?.setText(
            if (conn == ConnState.DISCONNECTED) R.string.kb_connect else R.string.kb_disconnect
        )
        // Read is only usable while connected; dimmed otherwise.
        btnRead?.isEnabled = conn == ConnState.CONNECTED
        // 0.4 alpha dims the disabled button.
        btnRead?.alpha = if (conn == ConnState.CONNECTED) 1f else 0.4f
        btnRead?.setText(
            if (running) R.string.kb_stop else R.string.kb_start
        )
    }

    override fun onDestroy() {
        // Runs before cancel so a keyboard-owned scan is stopped. Cancelling also ends the typer
        // and collectors.
        disarm()
        scope.cancel()
        super.onDestroy()
    }
}
