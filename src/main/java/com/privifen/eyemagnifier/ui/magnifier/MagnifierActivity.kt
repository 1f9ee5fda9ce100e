/*
 * Lets the user pick an image from the device, decode it and show it in MagnifierView, where a
 * draggable circular lens enlarges part of it. Tapping the empty placeholder asks for the
 * image-read permission. Only a grant opens the system picker, and the picked URI is decoded and
 * passed to showImage. Two seek bars turn their progress into a scale factor and a brightness
 * offset and push them straight into the view. A confirm dialog hides the view and shows the
 * placeholder again, and onDestroy recycles both bitmaps the view holds.
 */
package com.privifen.eyemagnifier.ui.magnifier

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.ActivityMagnifierBinding

class MagnifierActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMagnifierBinding
    /**
     * Last slider values are kept here so that showImage can apply them to an image loaded after
     * the sliders moved; brightness starts at 0, which means no change.
     */
    private var brightness: Float = 0.0f
    private var scale: Float = 1.0f

    companion object {
        const val DEFAULT_FLAG = 0
    }

    // 使用Activity Result API
    private val getContentLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // Any failure while opening or decoding the picked URI is caught here, so a bad pick
            // leaves the current screen as it is.
            try {
                // 显示图片
                contentResolver.openInputStream(it)?.use { stream ->
                    val bitmap = BitmapFactory.decodeStream(stream)
                    // decodeStream returns null for data it cannot decode; in that case nothing is
                    // shown and no message appears.
                    bitmap?.let { bmp ->
                        showImage(bmp)
                    }
                }
            } catch (e: Exception) {
                // The toast shows the exception's own message, which may be null.
                Toast.makeText(
                    this@MagnifierActivity,
                    e.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    // 使用Activity Result API处理权限
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // The picker is only launched after a grant; on denial this callback does nothing.
            getContentLauncher.launch("image/*")
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 浅色状态栏
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        binding = ActivityMagnifierBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 设置工具栏
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        binding.button.setOnClickListener {
            showConfirmDialog()
        }
        binding.emptyLayout.setOnClickListener {
            // From API 33 the media-specific image permission is requested; older releases use the
            // storage read permission.
            permissionLauncher.launch(if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // 缩放控制
        binding.scaleSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress maps linearly to scale, so 100 gives 1.0 and 50 gives 0.5.
                scale = progress / 100f
                binding.magnifierView.setScale(scale)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // 亮度控制
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is shifted by one full unit: 0 gives -1.0, 100 gives 0.0 and 150 gives
                // 0.5; the view then clamps the value to -1..1.
                brightness = progress / 100f - 1f
                binding.magnifierView.setBrightness(brightness)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

    }

    /**
     * Swaps the placeholder for the view, then hands over the bitmap and applies the current
     * slider values so the new image matches the sliders.
     */
    private fun showImage(bitmap: Bitmap) {
        binding.emptyLayout.visibility = View.GONE
        binding.magnifierView.visibility = View.VISIBLE

        binding.magnifierView.setImage(bitmap)
        binding.magnifierView.setScale(scale)
        binding.magnifierView.setBrightness(brightness)
    }

    private fun showConfirmDialog() {
        // Confirming only toggles visibility; the view keeps its bitmaps until onDestroy.
        AlertDialog.Builder(this).setTitle(R.string.cancel)
            .setMessage(R.string.del_img)
            .setPositiveButton(R.string.ok) { _, _ ->
                binding.emptyLayout.visibility = View.VISIBLE
                binding.magnifierView.visibility = View.GONE
            }.setNegativeButton(R.string.no, null).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        val magnifierView = binding.magnifierView
        // Both bitmaps are distinct because setImage stores a copy as scaledBitmap. Setting them
        // to null makes the view's onDraw return early instead of touching recycled pixels.
        magnifierView.sourceBitmap?.recycle()
        magnifierView.sourceBitmap = null
        magnifierView.scaledBitmap?.recycle()
        magnifierView.scaledBitmap = null
    }

    private fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // The filtered rotation produces a new bitmap; for 90 or 270 degrees its width and height
        // are swapped.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
            .also {
                // createBitmap can return the source itself. The source is only recycled when a
                // new bitmap was made, so the caller must use the returned bitmap from then on.
                if (it != source) {
                    source.recycle()
                }
            }
    }

}
