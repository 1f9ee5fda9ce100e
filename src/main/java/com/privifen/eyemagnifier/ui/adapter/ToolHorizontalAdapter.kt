/*
 * Binds a list of tool items into horizontal rows showing an icon, a title and a description.
 * Tapping anywhere on a row passes that tool's action string to onToolClick. The callback's return
 * value is ignored.
 */
package com.privifen.eyemagnifier.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.privifen.eyemagnifier.databinding.ItemToolHorizontalBinding
import tools.ToolItem

class ToolHorizontalAdapter(
    private val tools: List<ToolItem>,
    private val onToolClick: (action: String) -> Any?,
) :
        RecyclerView.Adapter<ToolHorizontalAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: ItemToolHorizontalBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemToolHorizontalBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = tools.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tool = tools[position]
        with(holder.binding) {
            // iconRes is passed to setImageResource, so it must be a drawable resource id.
            ivIcon.setImageResource(tool.iconRes)
            tvTitle.text = tool.title
            tvDescription.text = tool.description

            // The listener is attached to the whole row and reset on each bind, so a recycled row
            // sends the action of the tool it currently shows.
            root.setOnClickListener {
                onToolClick(tool.action)
            }
        }
    }
}
