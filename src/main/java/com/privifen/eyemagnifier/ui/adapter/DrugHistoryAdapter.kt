/*
 * Shows a fixed list of drug records in a RecyclerView, one row per record with its formatted time
 * and title. The two callbacks passed to the constructor receive the row's record when its view or
 * delete button is tapped. Rows are looked up by position in the given list, which the adapter
 * only reads.
 */
package com.privifen.eyemagnifier.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.privifen.eyemagnifier.databinding.ItemDrugHistoryBinding
import records.DrugRecord
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DrugHistoryAdapter(
    private val records: List<DrugRecord>,
    private val onItemClick: (DrugRecord) -> Unit,
    private val onDeleteClick: (DrugRecord) -> Unit,
) :
        RecyclerView.Adapter<DrugHistoryAdapter.ViewHolder>() {

    /**
     * One formatter is reused by every bind: minute precision, 24-hour clock, using the device's
     * default locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    inner class ViewHolder(val binding: ItemDrugHistoryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemDrugHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = records.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val record = records[position]
        with(holder.binding) {
            // The timestamp is read as epoch milliseconds, since that is what Date(Long) takes.
            tvDate.text = dateFormat.format(Date(record.timestamp))
            tvTitle.text = record.title

            // Handle click
            btnView.setOnClickListener {
                onItemClick(record)
            }

            // Handle delete
            btnDelete.setOnClickListener {
                onDeleteClick(record)
            }
        }
    }
}
