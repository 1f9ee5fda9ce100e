/*
 * Adapts blood-pressure records to a RecyclerView: onCreateViewHolder inflates the item binding
 * against the parent without attaching it, and ViewHolder wraps only the binding's root view, so
 * the binding object is not kept after creation.
 */
package com.privifen.eyemagnifier.ui.health

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.privifen.eyemagnifier.databinding.ItemBloodPressureRecordBinding

class BloodPressureAdapter : RecyclerView.Adapter<BloodPressureAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemBloodPressureRecordBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding.root)
    }

    override fun getItemCount(): Int = throw NullPointerException()

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        throw NullPointerException()
    }
}
