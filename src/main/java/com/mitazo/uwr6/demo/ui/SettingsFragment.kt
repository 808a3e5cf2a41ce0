package com.mitazo.uwr6.demo.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.snackbar.Snackbar
import com.mitazo.uwr6.demo.R
import com.mitazo.uwr6.demo.databinding.FragmentSettingsBinding
import com.mitazo.uwr6.demo.rfid.ConnState
import com.mitazo.uwr6.demo.rfid.Gen2Settings
import com.mitazo.uwr6.demo.rfid.PowerInfo
import com.mitazo.uwr6.demo.rfid.ReaderMode
import com.mitazo.uwr6.demo.rfid.RegionSettings
import com.mitazo.uwr6.demo.rfid.RfidViewModel
import com.mitazo.uwr6.demo.rfid.TriggerAction
import com.mitazo.uwr6.demo.rfid.Uwr6Protocol
import kotlinx.coroutines.launch

/**
 * Settings tab: reader tuning (power, region/channel, hopping, Gen2 Q), reader mode and
 * trigger action, and the watch buzzer; live values are shown from the view model state.
 */
class SettingsFragment : Fragment() {

    private val vm: RfidViewModel by activityViewModels()
    private var _b: FragmentSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val b get() = _b!!

    /**
     * Last values pushed into the widgets. A widget is rewritten only when its state value
     * changes, so unrelated emissions don't wipe edits the user hasn't applied yet.
     */
    private var shownPower: PowerInfo? = null
    private var shownRegion: RegionSettings? = null
    private var shownGen2: Gen2Settings? = null
    /**
     * Mode radio and trigger spinner are set from the first rendered state only; later states
     * leave the user's unapplied choice alone.
     */
    private var modeInit = false
    // Suppresses the buzzer listener while render() syncs the switch from the state,
    // so a programmatic sync doesn't push the same value back.
    private var syncingBuzzer = false

    private val regions = Uwr6Protocol.Region.values().toList()

    // Same order as the trigger spinner entries (TOGGLE, SINGLE).
    private val triggerActions = listOf(TriggerAction.TOGGLE, TriggerAction.SINGLE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentSettingsBinding.inflate(inflater, container, false).also { _b = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Spinners
        b.spSession.adapter = spinner(listOf("Session0", "Session1", "Session2", "Session3"))
        b.spTarget.adapter = spinner(listOf("A", "B"))
        // Trigger spinner order matches triggerActions: TOGGLE, SINGLE.
        b.spTrigger.adapter = spinner(listOf(getString(R.string.trigger_toggle), getString(R.string.trigger_single)))
        b.spRegion.adapter = spinner(regions.map { it.label })
        b.spRegion.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                fillChannels(regions[pos], 0)
            }

            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
        fillChannels(regions[0], 0)

        b.swHopping.setOnCheckedChangeListener { _, _ -> syncChannelEnabled() }
        b.txtPower.text = getString(R.string.power_value, b.sliderPower.value.toInt())
        b.sliderPower.addOnChangeListener { _, v, _ ->
            b.txtPower.text = getString(R.string.power_value, v.toInt())
        }

        b.btnApplyMode.setOnClickListener {
            // selectedItemPosition is -1 when nothing is selected; coercing falls back to the
            // first entry.
            vm.setMode(b.rbActive.isChecked, triggerActions[b.spTrigger.selectedItemPosition.coerceAtLeast(0)])
        }
        b.swWatchBuzzer.setOnCheckedChangeListener { _, on ->
            if (!syncingBuzzer) vm.setWatchBuzzer(on)   // only real toggles, not render() sync
        }
        b.btnApplyPower.setOnClickListener { vm.applyPower(b.sliderPower.value.toInt()) }
        b.btnApplyRegion.setOnClickListener {
            vm.applyRegion(
                RegionSettings(
                    region = regions[b.spRegion.selectedItemPosition.coerceAtLeast(0)],
                    hopping = b.swHopping.isChecked,
                    channel = b.spChannel.selectedItemPosition.coerceAtLeast(0),
                ),
            )
        }
        b.btnApplyGen2.setOnClickListener {
            val q = b.edStaticQ.text.toString().trim().toIntOrNull()
            // Blank or non-numeric input gives null; only 0..15 is sent, always with the "Static"
            // Q algorithm.
            if (q != null && q in 0..15) {
                // Both adapters hold plain strings, so the casts match the lists built in
                // onViewCreated.
                vm.applyGen2(Gen2Settings(b.spSession.selectedItem as String, b.spTarget.selectedItem as String, "Static", q))
            } else toast(getString(R.string.q_range))
        }

        b.btnSavePermanent.setOnClickListener { vm.savePermanent() }

        b.btnEnableKeyboard.setOnClickListener {
            // Open the keyboard settings screen; show a hint if it can't be opened.
            try { startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)) }
            catch (_: Throwable) { toast("Open Settings → System → Languages & input → Keyboards") }
        }
        b.btnChooseKeyboard.setOnClickListener {
            (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showInputMethodPicker()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts with the current state, so render() runs
            // again on each return.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                vm.state.collect { render(it) }
            }
        }
    }

    private fun render(s: RfidViewModel.UiState) {
        // Reader changes need a connection, no pending command and no running inventory; mode
        // apply only needs no pending command.
        val canApply = s.conn == ConnState.CONNECTED && !s.busy && !s.inventoryRunning
        listOf(b.btnSavePermanent, b.swWatchBuzzer).forEach { it.isEnabled = canApply }
        b.btnApplyPower.isEnabled = canApply && s.power != null
        b.btnApplyRegion.isEnabled = canApply
        b.btnApplyGen2.isEnabled = canApply && s.gen2 != null
        b.btnApplyMode.isEnabled = !s.busy

        if (!modeInit) {
            modeInit = true
            (if (s.mode == ReaderMode.ACTIVE) b.rbActive else b.rbPassive).isChecked = true
            // Default the trigger spinner from the observed trigger action.
            b.spTrigger.setSelection(triggerActions.indexOf(s.triggerAction).coerceAtLeast(0))
        }

        b.txtWatchName.text = s.connectedName ?: getString(R.string.not_connected_short)

        // Sync the buzzer switch from the state only when idle and it actually differs.
        // The listener is not detached here, only the sync is guarded, so a real user
        // toggle still fires.
        if (!s.busy && b.swWatchBuzzer.isChecked != s.watchBuzzer) {
            syncingBuzzer = true
            b.swWatchBuzzer.isChecked = s.watchBuzzer
            syncingBuzzer = false
        }

        // Forget the "shown" snapshots when a value is missing so it is shown again once it returns.
        if (s.power == null) shownPower = null
        if (s.region == null) shownRegion = null
        if (s.gen2 == null) shownGen2 = null

        s.power?.takeIf { it != shownPower }?.let {
            shownPower = it
            // The slider rejects a value outside valueFrom..valueTo, so the reader's reading is
            // clamped into that range first.
            b.sliderPower.value = it.readDbm.toFloat().coerceIn(b.sliderPower.valueFrom, b.sliderPower.valueTo)
        }
        s.region?.takeIf { it != shownRegion }?.let {
            shownRegion = it
            val idx = regions.indexOf(it.region)
            // A region missing from the list leaves the region and channel spinners as they are,
            // but hopping is still synced below.
            if (idx >= 0) {
                // Channel count depends on the region, so select the region and rebuild the
                // channel list before setting the channel.
                b.spRegion.setSelection(idx, false)
                fillChannels(it.region, it.channel)
                b.spChannel.setSelection(it.channel.coerceIn(0, it.region.channels - 1))
            }
            b.swHopping.isChecked = it.hopping
            syncChannelEnabled()
        }
        // The note shows only when a region is known and its plan is not; no region hides it.
        b.txtPlanNote.visibility = if (s.region?.planKnown == false) View.VISIBLE else View.GONE

        s.gen2?.takeIf { it != shownGen2 }?.let {
            shownGen2 = it
            selectByValue(b.spSession, it.session)
            selectByValue(b.spTarget, it.target)
            b.edStaticQ.setText(it.staticQ.toString())
        }
    }

    private fun fillChannels(region: Uwr6Protocol.Region, keep: Int) {
        // When the adapter already holds this region's channel count, the current pick is kept and
        // keep is ignored. The region listener fires again after render() selects a region and
        // calls this with 0; for a 4-channel region showing channel 2, the count matches, so
        // channel 2 stays.
        val current = if (b.spChannel.adapter?.count == region.channels) b.spChannel.selectedItemPosition else keep
        b.spChannel.adapter = spinner((0 until region.channels).map { region.channelLabel(it) })
        b.spChannel.setSelection(current.coerceIn(0, region.channels - 1))
        syncChannelEnabled()
    }

    // Channel applies only when hopping is off (single fixed channel); dim it while hopping is on.
    private fun syncChannelEnabled() {
        val fixed = !b.swHopping.isChecked
        b.spChannel.isEnabled = fixed
        b.lblChannel.alpha = if (fixed) 1f else 0.4f
        b.spChannel.alpha = if (fixed) 1f else 0.4f
    }

    private fun selectByValue(sp: Spinner, value: String) {
        val a = sp.adapter ?: return
        // With no matching entry the selection is left unchanged.
        for (i in 0 until a.count) if (a.getItem(i) == value) { sp.setSelection(i); return }
    }

    private fun spinner(items: List<String>) =
        ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, items)

    /**
     * Shown for 1500 ms.
     */
    private fun toast(m: String) = Snackbar.make(b.root, m, 1500).show()

    override fun onDestroyView() {
        // Dropping the binding stops the fragment holding the old view tree. The snapshots go
        // with it, so a new view is filled from the state again.
        super.onDestroyView(); _b = null
        shownPower = null; shownRegion = null; shownGen2 = null; modeInit = false
    }
}
