/*
 * Chooses between two row layouts for a RecyclerView. The first position inflates the
 * ItemToolBinding layout as a banner, and every later position inflates the
 * ItemToolWithTextBinding layout as a tool row. The two holder classes keep only the inflated root
 * view, and their class is the only thing that tells a banner from a tool row when binding.
 */
package com.privifen.eyemagnifier.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.privifen.eyemagnifier.databinding.ItemToolBinding
import com.privifen.eyemagnifier.databinding.ItemToolWithTextBinding

class ToolAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    companion object {
        private const val TYPE_BANNER = 0
        private const val TYPE_TOOL = 1
    }

    /**
     * Only position 0 is the banner; positions 1, 2 and onward are all tool rows.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_BANNER else TYPE_TOOL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the value returned by getItemViewType above, so in practice only the two
        // constants arrive here; any other value throws.
        return when (viewType) {
            TYPE_BANNER -> {
                val binding = ItemToolBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return BannerViewHolder(binding.root)
            }
            TYPE_TOOL -> {
                val binding = ItemToolWithTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ToolViewHolder(binding.root)
            }
            else -> throw IllegalArgumentException("Unknown view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BannerViewHolder -> throw NullPointerException()
            is ToolViewHolder -> throw NullPointerException()
        }
    }
    
    override fun getItemCount(): Int {
        throw NullPointerException()
    }

    /**
     * Wraps only the root view and keeps no binding, so nothing inside the banner can be reached
     * through it.
     */
    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ToolViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
