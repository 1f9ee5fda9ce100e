/*
 * Shows knowledge categories as collapsible cards, each holding a title, an expand icon and a
 * content area filled with one inflated view per item. Open cards are tracked in expandedPositions
 * by adapter position. onBindViewHolder restores visibility and icon angle from that set when a
 * holder is rebound, while toggleExpand changes the set and animates the same views on click.
 */
package com.privifen.eyemagnifier.ui.knowledgeguide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.data.model.KnowledgeCategory
import com.privifen.eyemagnifier.data.model.KnowledgeItem

class KnowledgeAdapter(private val categories: List<KnowledgeCategory>) :
    RecyclerView.Adapter<KnowledgeAdapter.ViewHolder>() {

    // 记录哪些项被展开（存储位置）
    private val expandedPositions = mutableSetOf<Int>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCategoryTitle: TextView = itemView.findViewById(R.id.tvCategoryTitle)
        val ivExpand: ImageView = itemView.findViewById(R.id.ivExpand)
        val layoutItems: LinearLayout = itemView.findViewById(R.id.layoutItems)
        val layoutContent: LinearLayout = itemView.findViewById(R.id.layoutContent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_knowledge_category, parent, false)
        return ViewHolder(view)
    }

    /**
     * Rebuilds the whole card on each bind, since a recycled holder may still carry the child
     * views, state and listeners of another category.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]

        holder.tvCategoryTitle.text = category.title

        // 清空之前的子项视图
        holder.layoutItems.removeAllViews()

        // 动态生成子项（每个知识点）
        for (item in category.items) {
            // holder.itemView serves only as the inflation parent for layout params; the row is
            // attached by addView on the next line.
            val itemView = createItemView(holder.itemView, item)
            holder.layoutItems.addView(itemView)
        }

        // 根据展开状态设置内容区域可见性和图标旋转
        val isExpanded = expandedPositions.contains(position)
        holder.layoutContent.visibility = if (isExpanded) View.VISIBLE else View.GONE
        // 180 degrees turns the icon upside down to mark an open card, matching the angle
        // toggleExpand animates to.
        holder.ivExpand.rotation = if (isExpanded) 180f else 0f

        // 点击标题或图标切换展开状态
        holder.tvCategoryTitle.setOnClickListener { toggleExpand(position, holder) }
        holder.ivExpand.setOnClickListener { toggleExpand(position, holder) }
    }

    /**
     * Flips this position in expandedPositions and animates over 200 ms: collapsing turns the icon
     * back to 0 and fades the content out before hiding it, expanding does the reverse.
     */
    private fun toggleExpand(position: Int, holder: ViewHolder) {
        if (expandedPositions.contains(position)) {
            // 收起
            expandedPositions.remove(position)
            holder.ivExpand.animate().rotation(0f).setDuration(200).start()
            holder.layoutContent.animate().alpha(0f).setDuration(200)
                .withEndAction { holder.layoutContent.visibility = View.GONE
                    holder.layoutContent.alpha = 1f  // 恢复 alpha 以便下次展开
                }.start()
        } else {
            // 展开
            expandedPositions.add(position)
            holder.ivExpand.animate().rotation(180f).setDuration(200).start()
            // The view is made visible at alpha 0 before fading in, because a GONE view is not
            // drawn and the fade would show nothing.
            holder.layoutContent.visibility = View.VISIBLE
            holder.layoutContent.alpha = 0f
            holder.layoutContent.animate().alpha(1f).setDuration(200).start()
        }
    }

    /**
     * Casts parent to ViewGroup; attachToRoot is false, so the caller decides where the returned
     * view is added.
     */
    private fun createItemView(parent: View, item: KnowledgeItem): View {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_knowledge_point, parent as ViewGroup, false)
        itemView.findViewById<TextView>(R.id.tvItemTitle).text = item.title
        itemView.findViewById<TextView>(R.id.tvItemContent).text = item.content
        return itemView
    }

    override fun getItemCount() = categories.size
}
