/*
 * Shows a live front-camera preview that can be enlarged with a slider, once camera permission is
 * held. onCreate either starts the camera straight away or asks for permission, and the permission
 * callback then starts the camera or closes the screen. startCamera fetches the camera provider
 * asynchronously and stores it in cameraProvider, and bindCamera attaches a single Preview use
 * case to this activity's lifecycle and sends its frames into the preview view. Enlargement scales
 * the preview view itself rather than zooming the camera.
 */
package com.privifen.eyemagnifier.ui.mirror

import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.privifen.eyemagnifier.databinding.ActivityMirrorBinding
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MirrorActivity : AppCompatActivity() {

    lateinit var binding: ActivityMirrorBinding
    var cameraProvider: ProcessCameraProvider? = null
    private var magnification = 0f
    private lateinit var cameraExecutor: ExecutorService

    /**
     * The launcher is registered in a field initializer because registerForActivityResult must run
     * before the activity is started; a refusal finishes the activity, since the screen has
     * nothing to show without the camera.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            startCamera()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMirrorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        cameraExecutor = Executors.newSingleThreadExecutor()

        binding.btnBack.setOnClickListener { finish() }
        binding.seekMagnification.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Each step of progress adds 0.05 to the scale, so progress 0 gives 1.0 (no
                // enlargement), 20 gives 2.0 and 40 gives 3.0.
                magnification = 1f + progress / 20f
                binding.cameraPreview.scaleX = magnification
                binding.cameraPreview.scaleY = magnification
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            // The toast appears only when the system says a rationale should be shown, but the
            // permission request is launched in both cases.
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                Toast.makeText(this, "需要相机权限来使用镜子功能", Toast.LENGTH_LONG).show()
            }
            permissionLauncher.launch(android.Manifest.permission.CAMERA)
        }
    }

    private fun startCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so future.get() returns an already completed
        // result and bindCamera works with views on the UI thread.
        future.addListener({
            cameraProvider = future.get()
            bindCamera()
        }, ContextCompat.getMainExecutor(this))
    }

    fun bindCamera() {
        // Returns without doing anything if the provider has not been obtained yet.
        val provider = cameraProvider ?: return

        // Clearing earlier bindings lets bindCamera run again without binding a second set of use
        // cases to the same lifecycle.
        provider.unbindAll()

        val frontSelector = CameraSelector.DEFAULT_FRONT_CAMERA

        val preview = Preview.Builder().build()

        // Any exception while binding or attaching the surface shows a toast and closes the
        // activity instead of leaving a blank preview.
        try {
            provider.bindToLifecycle(
                this,
                frontSelector,
                preview
            )
            preview.setSurfaceProvider(binding.cameraPreview.surfaceProvider)
        } catch (e: Exception) {
            Toast.makeText(this, "无法初始化相机", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }
}
