/*
 * Shows scanned BLE devices as a RecyclerView list. Each row is labelled by whether the name
 * matches the UWR6 pattern or the device is flagged as a watch, and tapping a row passes that
 * device to onClick. DiffUtil keys rows by address, so resubmitting a list where a device's RSSI
 * changed updates its existing row.
 */
package com.mitazo.uwr6.demo.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.mitazo.uwr6.demo.databinding.ItemDeviceBinding
import com.mitazo.uwr6.demo.rfid.BleDevice
import com.mitazo.uwr6.demo.rfid.Uwr6Protocol

class DeviceAdapter(
    private val onClick: (BleDevice) -> Unit,
) : ListAdapter<BleDevice, DeviceAdapter.VH>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val d = getItem(position)
        holder.b.txtName.text = when {
            // The UWR6 name check runs first, so a matching name gets the watch label whatever the
            // watch flag holds.
            Uwr6Protocol.isUwr6Name(d.name) -> "${d.name}   ·   UWR6 watch"
            d.watch -> "${d.name}   ·   compatible handheld"
            else -> d.name
        }
        // Dim devices that aren't watches.
        holder.b.txtName.alpha = if (d.watch) 1f else 0.55f
        holder.b.txtAddr.text = "${d.address}    ·    rssi ${d.rssi} dBm"
        holder.b.root.setOnClickListener { onClick(d) }
    }

    class VH(val b: ItemDeviceBinding) : RecyclerView.ViewHolder(b.root)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<BleDevice>() {
            override fun areItemsTheSame(a: BleDevice, b: BleDevice) = a.address == b.address
            override fun areContentsTheSame(a: BleDevice, b: BleDevice) = a == b
        }
    }
}
