/*
 * Lets the user pick a system-wide font scale between 0.5 and 2.0 with a slider and writes it to
 * Settings.System.FONT_SCALE. The slider and the Reset button only change the field scale and the
 * preview through refreshViews, and nothing reaches the system until applyFontScale runs.
 * applyFontScale needs the write-settings permission. Without it, it goes through
 * requestPermissionOrApply, whose dialog opens the system permission page via settingsLauncher,
 * and the launcher callback calls applyFontScale again once permission is granted. A successful
 * apply saves the value to preferences and recreates the activity, and onCreate reads that value
 * back.
 */
package com.privifen.eyemagnifier.ui.fontscale

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.ActivityFontScaleBinding

/**
 * 字体放大设置
 * 使用系统级 Settings.System 设置
 */
class FontScaleActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFontScaleBinding

    /**
     * Bounds of the slider range; onCreate also clamps the stored value into them, so a saved
     * value outside 0.5..2.0 is pulled to the nearest end.
     */
    private val minScale = 0.5f
    private val maxScale = 2.0f
    /**
     * Pending scale shown in the preview; it only becomes the system font scale when
     * applyFontScale succeeds.
     */
    private var scale = 1.0f
    private val baseTextSize = 18f // 预览文本基准字号 (dp)

    /**
     * Registered as a property initializer so it exists before the activity starts, which the
     * result API requires; the result code is ignored and only the permission state is checked.
     */
    val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // 从设置页面返回，检查新权限
        if (Settings.System.canWrite(this)) {
            applyFontScale()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFontScaleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }

        binding.sbScale.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Maps progress 0..100 linearly onto 0.5..2.0, so progress 50 gives 0.5 + 0.5
                    // * 1.5 = 1.25; only user drags are handled, so setting progress in
                    // refreshViews does not loop back here.
                    scale = minScale + (progress / 100f) * (maxScale - minScale)
                    refreshViews()
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Reset only moves the preview back to 1.0, while the default button below also writes 1.0
        // to the system.
        binding.btnReset.setOnClickListener {
            scale = 1.0f
            refreshViews()
        }
        binding.btnResetDefault.setOnClickListener {
            scale = 1.0f
            applyFontScale()
        }
        binding.btnApply.setOnClickListener { applyFontScale() }

        // 恢复上次设置 (从 SharedPreferences 读取)
        val prefs = getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
        scale = prefs.getFloat("font_user_scale", 1.0f).coerceIn(minScale, maxScale)
        refreshViews()
    }

    private fun refreshViews() {
        // Inverse of the slider mapping, truncated: scale 1.0 gives (0.5 / 1.5) * 100 = 33.3, so
        // the progress is 33.
        val progress = ((scale - minScale) / (maxScale - minScale) * 100).toInt()
        binding.sbScale.progress = progress
        binding.tvValue.text = "放大 ${(scale * 100).toInt()}%"
        // Given in dp, so the system font scale is not applied on top. At scale 1.25 the preview
        // is 18 * 1.25 = 22.5dp.
        binding.tvPreview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize * scale)
    }

    private fun requestPermissionOrApply() {
        if (Settings.System.canWrite(this)) {
            applyFontScale()
            return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.font_scale_permission_title)
            .setMessage(R.string.font_scale_permission_desc)
            .setNegativeButton(R.string.font_scale_permission_cancel, null)
            .setPositiveButton(R.string.font_scale_permission_go) { _, _ ->
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                    data = "package:$packageName".toUri()
                }
                settingsLauncher.launch(intent)
            }
            .show()
    }

    fun applyFontScale() {
        if (!Settings.System.canWrite(this)) {
            Toast.makeText(this, R.string.font_scale_need_permission, Toast.LENGTH_LONG).show()
            // canWrite is still false here, so this shows the dialog rather than re-entering
            // applyFontScale.
            requestPermissionOrApply()
            return
        }
        try {
            Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, scale)
            // 保存用户设置的显示比例到 SharedPreferences
            val prefs = getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
            prefs.edit().putFloat("font_user_scale", scale).apply()
            Toast.makeText(this, getString(R.string.font_scale_applied, (scale * 100).toInt()), Toast.LENGTH_SHORT).show()
            // The recreated activity runs onCreate again, which restores scale from the value just
            // saved.
            recreate()
        } catch (e: Exception) {
            // Failures are only reported; preferences are written after the system call, so a
            // failing putFloat leaves the saved value unchanged.
            Toast.makeText(this, "设置失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
