/*
 * Shows a live back-camera preview through CameraX as a magnifier, with controls for zoom, torch,
 * freezing, rotation and fill mode. Permission is checked in onViewCreated, and startCamera runs
 * after a grant there, from the permission callback, or from onResume. startCamera binds a Preview
 * use case and observes the camera's zoom range into minZoom and maxZoom. applyZoomLevel then
 * clamps the fixed zoomLevels steps to that range. onPause unbinds the camera and clears
 * cameraStarted so that onResume binds again, and onDestroyView releases the camera, the executor
 * and the binding.
 */
package com.privifen.eyemagnifier.ui.magnifier

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.FragmentMagnifierBinding
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MagnifierFragment : Fragment() {

    private var _binding: FragmentMagnifierBinding? = null
    /**
     * Non-null view of _binding that throws if used before onCreateView or after onDestroyView;
     * code that may run later, as in startCamera, reads _binding instead.
     */
    val binding get() = _binding!!
    var cameraProvider: ProcessCameraProvider?=null
    private lateinit var cameraExecutor: ExecutorService
    var torchEnabled: Boolean = false
    /**
     * Set only after a successful bind and cleared in onPause; onResume uses it to avoid binding
     * twice.
     */
    private var cameraStarted: Boolean = false
    var flashEnabled: Boolean = false
    private var zoomStep: Int = 1  // 缩放步长

    /**
     * Both start at 1 and are replaced by the camera's reported zoom range once zoomState is
     * observed.
     */
    var minZoom: Float = 1f
    var maxZoom: Float = 1f

    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        // Permission result: a grant hides the notice and starts the camera. A denial shows the
        // rationale toast only when the system says a rationale should be shown.
        if (it) {
            binding.permissionText.visibility = View.GONE
            startCamera()
        } else {
            val shouldShow =
                shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
            if (shouldShow) {
                Toast.makeText(
                    requireContext(),
                    R.string.camera_permission,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private var camera: Camera?=null
    /**
     * Twenty steps from 0.5x to 10.0x in 0.5 increments; index 1 is 1.0x.
     */
    private val zoomLevels: List<Float> = listOf(
        0.5f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f,
        4.0f, 4.5f, 5.0f, 5.5f, 6.0f, 6.5f, 7.0f,
        7.5f, 8.0f, 8.5f, 9.0f, 9.5f, 10.0f
    )

    private var zoomIndex = 1 // 当前默认是1.0f的索引

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated without attaching to the container, because the fragment
        // framework adds the returned root itself.
        _binding = FragmentMagnifierBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new executor is created per view and shut down in onDestroyView.
        cameraExecutor = Executors.newSingleThreadExecutor()

        // 缩小
        binding.btnZoomOut.setOnClickListener {
            // The index stops at the list bounds, so pressing at either end neither changes the
            // zoom nor shows a toast.
            if (zoomIndex > 0) {
                zoomIndex--
                applyZoomLevel()
            }
        }

        // 放大
        binding.btnZoomIn.setOnClickListener {
            if (zoomIndex < zoomLevels.lastIndex ) {
                zoomIndex++
                applyZoomLevel()
            }
        }

        binding.btnFlash.setOnClickListener {
            // The icon is chosen from the state before the toggle: turning on shows flash_on. The
            // torch call is skipped while no camera is bound.
            if (flashEnabled) {
                binding.btnFlash.setImageResource(R.drawable.flash)
            } else {
                binding.btnFlash.setImageResource(R.drawable.flash_on)
            }
            flashEnabled = !flashEnabled
            camera?.cameraControl?.enableTorch(flashEnabled)
        }

        // 冻结镜头
        binding.btnFreeze.setOnClickListener {
            // The selected state marks the frozen mode. Freezing unbinds every use case so the
            // feed stops, and unfreezing calls startCamera to bind again.
            it.isSelected = !it.isSelected
            if (it.isSelected){
                binding.btnFreeze.setImageResource(R.drawable.freeze)
                cameraProvider?.unbindAll()
            } else {
                binding.btnFreeze.setImageResource(R.drawable.force)
                startCamera()
            }
        }

        // 旋转
        binding.btnRotate.setOnClickListener {
            val currentRotation = binding.previewView.rotation
            // Only the PreviewView is rotated, in steps of 90 degrees that wrap around, so 270
            // plus 90 gives 0.
            binding.previewView.rotation =
                (currentRotation + 90) % 360
        }

        // 切换预览填充方式
        binding.btnScaleType.setOnClickListener {
            val preview = binding.previewView
            val currentScaleType = preview.scaleType

            // FILL_CENTER switches to FIT_CENTER, and any other type, including FIT_CENTER,
            // switches to FILL_CENTER; each icon shows what the next tap will do.
            preview.scaleType = when (currentScaleType) {
                PreviewView.ScaleType.FILL_CENTER -> {
                    binding.btnScaleType.setImageResource(R.drawable.zoom_in)
                    PreviewView.ScaleType.FIT_CENTER
                }
                else -> {
                    binding.btnScaleType.setImageResource(R.drawable.zoom_out)
                    PreviewView.ScaleType.FILL_CENTER
                }
            }
        }


        // 缩放滑块
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Linear zoom takes 0..1 over the camera's range, so progress 50 gives the
                // midpoint. It works separately from zoomIndex, which the slider never updates.
                camera?.cameraControl?.setLinearZoom(progress / 100f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // 相机权限
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // With the permission already held, the camera starts at once; otherwise the rationale
            // toast may show before the system prompt.
            binding.permissionText.visibility = View.GONE
            startCamera()
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Toast.makeText(
                    requireContext(),
                    R.string.camera_permission,
                    Toast.LENGTH_LONG
                ).show()
            }
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 释放相机资源
        cameraProvider?.unbindAll()
        // The binding is cleared last because unbindAll and shutdown do not need it. Any later
        // camera callback sees a null _binding and returns early.
        cameraExecutor.shutdown()
        _binding = null
    }

    private fun applyZoomLevel() {
        // The list value is clamped to the camera range before it is applied. For example, 10.0x
        // on a camera with a maximum of 8.0 sends 8.0.
        val actualZoom = zoomLevels[zoomIndex]
        val clampedZoom = actualZoom.coerceIn(minZoom, maxZoom)
        camera?.cameraControl?.setZoomRatio(clampedZoom)

        // 显示当前zoomLevels选中的效果
        val zoomFactor = zoomLevels[zoomIndex]
        // The toast shows the chosen list entry, such as 0.5x, and not the clamped ratio that was
        // sent to the camera.
        Toast.makeText(
            requireContext(),
            String.format("%.1fx", zoomFactor),
            Toast.LENGTH_SHORT
        ).show()
    }


    fun startCamera() {
        // Getting the provider is asynchronous, and the listener runs on the main executor so that
        // it can touch views.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()

            // 设置相机选择器
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            // If the view was destroyed while the provider was loading, the listener stops before
            // building any use case.
            val previewView = _binding?.previewView ?: return@addListener

            // 预览用例
            val preview = Preview.Builder()
                .build()
                .also {
                    it.setSurfaceProvider(
                        previewView.surfaceProvider
                    )
                }

            // All use cases are unbound first, so a repeated call (from onViewCreated and
            // onResume, or after unfreezing) replaces the earlier binding instead of adding to it.
            try {
                // 解绑之前的用例
                cameraProvider?.unbindAll()

                // 绑定用例到相机
                camera = cameraProvider?.bindToLifecycle(
                    this, cameraSelector, preview
                )
                // cameraStarted is set as soon as the bind succeeds. The zoom setup that follows
                // only runs when the camera reports a zoomState.
                cameraStarted = true
                val zoomState = camera?.cameraInfo?.zoomState ?: return@addListener
                // Tied to viewLifecycleOwner so updates stop once the view is destroyed. minZoom
                // and maxZoom come from the camera, not from zoomLevels. A zoom change within the
                // same range keeps the level the user chose.
                zoomState.observe(viewLifecycleOwner, Observer { state ->
                    if (state.minZoomRatio == minZoom && state.maxZoomRatio == maxZoom) return@Observer
                    // The new range is stored first because applyZoomLevel clamps to it.
                    minZoom = state.minZoomRatio
                    maxZoom = state.maxZoomRatio

                    // 初始化缩放比例为1.0倍
                    val defaultZoomRatio = 1.0f

                    // 用 zoomState 映射到 zoomLevels，得到对应的 index
                    zoomIndex = zoomLevels.indexOfFirst {
                        // Looks for the 1.0x entry inside the camera range. With a range of 0.6 to
                        // 8.0 this gives index 1; if 1.0 is outside the range, index 0 (0.5x) is
                        // used instead.
                        it in minZoom..maxZoom && it == defaultZoomRatio
                    }.let { if (it == -1) 0 else it }  // 兜底处理
                    applyZoomLevel()
                })

            } catch (exc: Exception) {
                // Any bind failure, for example with no back camera available, is reported with a
                // short toast.
                Toast.makeText(
                    requireContext(),
                    getString(R.string.cant_open_camera),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }


    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Binds again after onPause only when the permission is still held, so a permission
            // revoked while away leaves the preview unbound.
            if (!cameraStarted) startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        // Use cases are released while paused, and onResume binds them again.
        cameraProvider?.unbindAll()
        // Clearing this flag makes the next onResume call startCamera.
        cameraStarted = false
    }
}
