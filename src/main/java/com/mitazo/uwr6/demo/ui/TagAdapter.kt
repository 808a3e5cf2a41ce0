/*
 * Shows the inventory's TagRow list in a RecyclerView. ListAdapter diffs each submitted list
 * against the last one using DIFF, and onBindViewHolder fills only the rows that changed with the
 * EPC and a reads/RSSI line.
 */
package com.mitazo.uwr6.demo.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.mitazo.uwr6.demo.databinding.ItemTagBinding
import com.mitazo.uwr6.demo.rfid.TagRow

/** The Inventory tab's tag list: one row per EPC with its read count and last RSSI. */
class TagAdapter : ListAdapter<TagRow, TagAdapter.VH>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemTagBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val t = getItem(position)
        holder.b.txtEpc.text = t.epc
        holder.b.txtMeta.text = "reads ${t.count} · RSSI ${t.lastRssi} dBm"
    }

    class VH(val b: ItemTagBinding) : RecyclerView.ViewHolder(b.root)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<TagRow>() {
            // Rows are matched by EPC, so a tag read again is updated in place.
            override fun areItemsTheSame(a: TagRow, b: TagRow) = a.epc == b.epc
            // A row is rebound only when its TagRow is not equal to the old one, so submitting a
            // list with unchanged rows redraws nothing.
            override fun areContentsTheSame(a: TagRow, b: TagRow) = a == b
        }
    }
}
