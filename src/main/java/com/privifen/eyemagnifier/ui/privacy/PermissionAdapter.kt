package com.privifen.eyemagnifier.ui.privacy

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.ItemPermissionBinding
import permissions.PermissionItem

/**
 * One row per PermissionItem. Every row's click runs the same onItemClick, which receives no
 * position or item.
 */
class PermissionAdapter(
    private val items: List<PermissionItem>,
    private val onItemClick: () -> Unit
) : RecyclerView.Adapter<PermissionAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemPermissionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemPermissionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.apply {
            permissionIcon.setImageDrawable(item.icon)
            permissionName.text = item.title
            permissionDescription.text = item.description
            
            // Both the status text and its color are set on every bind, so a recycled holder never
            // keeps the previous row's granted state.
            val statusText = if (item.granted) R.string.permission_status_granted else R.string.permission_status_denied
            permissionStatus.text = root.context.getString(statusText)
            
            val statusColor = if (item.granted) R.color.permission_granted else R.color.permission_denied
            permissionStatus.setTextColor(root.context.getColor(statusColor))
            
            root.setOnClickListener { onItemClick() }
        }
    }

    override fun getItemCount() = items.size
}
