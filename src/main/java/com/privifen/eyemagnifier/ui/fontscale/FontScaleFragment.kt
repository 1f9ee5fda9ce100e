/*
 * Offers four preset font scales as cards and writes the chosen one to Settings.System.FONT_SCALE.
 * Tapping a card only sets currentScale and refreshes the preview and label through updateLabel,
 * and the apply button calls applyScale. The preference key shared with FontScaleActivity holds
 * the last applied value, read back in onViewCreated, so a value that matches no preset is
 * labelled as custom. Without the write-settings permission, applyScale goes through
 * requestPermissionOrApply and settingsLauncher, whose callback calls applyScale again once
 * permission is granted. On success the host activity is recreated.
 */
package com.privifen.eyemagnifier.ui.fontscale

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import com.google.android.material.card.MaterialCardView
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.FragmentFontScaleBinding

/**
 * 持久放大 / 字体放大设置
 *
 * 按显示比例预设分档:
 * - 0.7x: 较小
 * - 1.0x: 标准
 * - 1.3x: 较大
 * - 1.6x: 超大
 *
 * 预览文本跟随选择的 scale 等比放大
 * 使用系统字体比例生效
 */
class FontScaleFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the !! accesses assume the view exists, so
     * touching binding outside that window throws.
     */
    var binding: FragmentFontScaleBinding? = null

    data class FontScaleItem(val scale: Float, val name: String)

    // 预设档位映射: 按钮resId -> FontScaleItem
    val presets = mapOf(
        R.id.btn_small to FontScaleItem(0.7f, "较小"),
        R.id.btn_normal to FontScaleItem(1.0f, "标准"),
        R.id.btn_large to FontScaleItem(1.3f, "较大"),
        R.id.btn_xlarge to FontScaleItem(1.6f, "超大")
    )

    var currentScale = 1.0f
    private val baseTextSize = 18f // 预览文本基准字号 (dp)

    val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (Settings.System.canWrite(requireContext())) {
            applyScale()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFontScaleBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 恢复上次设置 (从 SharedPreferences 读取)
        val prefs = requireContext().getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
        // Clamped to the same 0.5..2.0 range the activity slider uses; with no stored value this
        // is 1.0, which shows as the standard preset.
        currentScale = prefs.getFloat("font_user_scale", 1.0f).coerceIn(0.5f, 2.0f)

        // 设置所有预设按钮点击
        presets.keys.forEach { id ->
            binding!!.root.findViewById<MaterialCardView>(id)?.setOnClickListener { 
                selectScale(id) 
            }
        }

        // 确认按钮
        binding!!.btnApply.setOnClickListener { applyScale() }

        // 更新初始 UI
        updateLabel()
    }

    private fun selectScale(id: Int) {
        // Only ids from presets get listeners, so the click path never reaches the 1f fallback.
        currentScale = presets[id]?.scale ?: 1f
        updateLabel()
    }

    fun updateLabel() {
        // In dp, so the system font scale is not applied on top of the chosen one.
        binding!!.tvPreview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize * currentScale)
        // Exact float equality: a stored 1.3 matches its preset because the same float is written
        // and read back, while 1.25 from the activity slider matches none and shows as custom.
        val presetLabel = presets.entries.firstOrNull { it.value.scale == currentScale }?.value?.name ?: "自定义"
        // Prints the float as Kotlin formats it, for example 1.3x.
        binding!!.tvCurrentScale.text = "$presetLabel (${currentScale}x)"
    }

    private fun requestPermissionOrApply() {
        if (Settings.System.canWrite(requireContext())) {
            applyScale()
            return
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.font_scale_permission_title)
            .setMessage(R.string.font_scale_permission_desc)
            .setNegativeButton(R.string.font_scale_permission_cancel, null)
            .setPositiveButton(R.string.font_scale_permission_go) { _, _ ->
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                    data = "package:${requireContext().packageName}".toUri()
                }
                settingsLauncher.launch(intent)
            }
            .show()
    }

    fun applyScale() {
        if (!Settings.System.canWrite(requireContext())) {
            Toast.makeText(requireContext(), R.string.font_scale_need_permission, Toast.LENGTH_LONG).show()
            // Permission is still missing here, so this shows the dialog instead of re-entering
            // applyScale.
            requestPermissionOrApply()
            return
        }
        try {
            Settings.System.putFloat(requireContext().contentResolver, Settings.System.FONT_SCALE, currentScale)
            // 保存用户设置的显示比例到 SharedPreferences
            requireContext().getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
                .edit().putFloat("font_user_scale", currentScale).apply()
            Toast.makeText(requireContext(), getString(R.string.font_scale_applied, (currentScale * 100).toInt()), Toast.LENGTH_SHORT).show()
            // Recreating the host activity runs this fragment's view setup again, which reads the
            // saved value back in onViewCreated.
            activity?.recreate()
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "设置失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not keep the old view hierarchy after its view is
        // destroyed.
        binding = null
    }
}
