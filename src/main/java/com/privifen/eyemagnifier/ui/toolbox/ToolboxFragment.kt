/*
 * Shows a fixed list of seven tool entries in a RecyclerView using a LinearLayoutManager, which
 * defaults to vertical. onCreateView builds the binding around the single required list view, and
 * onViewCreated attaches the layout manager and an adapter fed with the list and a
 * DispatchFunction1. As on the today screen, binding exists only between onCreateView and
 * onDestroyView.
 */
package com.privifen.eyemagnifier.ui.toolbox

import app.serialization.DispatchFunction1
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.FragmentToolboxBinding
import com.privifen.eyemagnifier.ui.adapter.ToolHorizontalAdapter
import tools.ToolItem

class ToolboxFragment : Fragment() {

    private var binding: FragmentToolboxBinding? = null

    /**
     * Entry order here is the display order. Each entry pairs an icon resource with a label, a
     * lowercase identifier string and a short description.
     */
    private val tools = listOf(
        ToolItem(R.mipmap.tool_icon_image, "图片放大镜", "magnifier", "上传图片放大查看"),
        ToolItem(R.mipmap.tool_icon_mirror, "镜子", "mirror", "轻松照一下"),
        ToolItem(R.mipmap.tool_icon_calculator, "计算器", "calculator", "标准计算器"),
        ToolItem(R.mipmap.tool_icon_magnifier, "放大镜", "tool_magnifier", "相机实时放大"),
        ToolItem(R.mipmap.tool_icon_pointing, "指南针", "compass", "显示方位和方向"),
        ToolItem(R.mipmap.tool_icon_led, "大屏指示牌", "led_scroll", "文字滚动展示"),
        ToolItem(R.mipmap.tool_icon_font_scale, "字体大小", "font_scale", "调整文字大小"),
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_toolbox, container, false)
        // The list is the only required child, and its absence throws with the resource name.
        val rvTools = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_tools)
        if (rvTools == null) {
            val resourceName = view.resources.getResourceName(R.id.rv_tools)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        val root = view as LinearLayout
        binding = FragmentToolboxBinding(root, rvTools)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.rvTools.layoutManager = LinearLayoutManager(requireContext())
        // The adapter receives the full tools list and a DispatchFunction1 built from this
        // fragment and 11.
        binding!!.rvTools.adapter = ToolHorizontalAdapter(tools, DispatchFunction1(this, 11))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
