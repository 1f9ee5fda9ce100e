/*
 * Shows drug expense records in a RecyclerView. The fragment passes whole lists to submitList, and
 * the diff callback matches rows by id, rebinding a row only when its record no longer equals the
 * old one. Each bound row formats the name, amount, time and note, and passes its delete-button
 * tap with that record to the constructor callback.
 */
package com.privifen.eyemagnifier.ui.lifeaccount

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.privifen.eyemagnifier.databinding.ItemDrugAccountRecordBinding
import app.ralderia.DrugAccountRecord
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DrugAccountAdapter(
    private val onItemClick: (DrugAccountRecord) -> Unit
) : ListAdapter<DrugAccountRecord, DrugAccountAdapter.ViewHolder>(RaldeRiaDiffCallback()) {

    /**
     * A single formatter is reused for every bind. The pattern is fixed, but the default locale
     * still decides the digits used.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemDrugAccountRecordBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The item comes from the list last given to submitList, so it always matches what the
        // diff has applied.
        val record = getItem(position)
        with(holder.binding) {
            // Name
            tvDrugName.text = record.name

            // Amount
            tvDrugAmount.text = String.format(Locale.getDefault(), "¥%.2f", record.amount)

            // Time
            tvDrugTime.text = dateFormat.format(Date(record.timestamp))

            // Note
            tvDrugNote.text = record.note.ifEmpty { "无备注" }

            // Click
            btnDelete.setOnClickListener { onItemClick(record) }
        }
    }

    inner class ViewHolder(val binding: ItemDrugAccountRecordBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * The diff is run by ListAdapter away from the main thread.
     */
    class RaldeRiaDiffCallback : DiffUtil.ItemCallback<DrugAccountRecord>() {
        override fun areItemsTheSame(oldItem: DrugAccountRecord, newItem: DrugAccountRecord) =
            oldItem.id == newItem.id

        /**
         * This is asked only for pairs with equal ids, and it relies on the record's equals.
         */
        override fun areContentsTheSame(oldItem: DrugAccountRecord, newItem: DrugAccountRecord) =
            oldItem == newItem
    }
}
