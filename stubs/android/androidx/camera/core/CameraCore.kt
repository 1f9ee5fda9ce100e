// Stand-in for the CameraX core classes the app calls. CameraX cannot run its camera pipeline on
// the JVM host, so a bound camera here is Android's CameraManager entry of the chosen lens: its
// zoom range comes from the camera's characteristics and its torch from CameraManager.
package androidx.camera.core

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(CameraCharacteristics.LENS_FACING_BACK)

        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(CameraCharacteristics.LENS_FACING_FRONT)
    }
}

interface UseCase

/** The preview use case: frames go to the surface provider of a PreviewView. */
class Preview private constructor() : UseCase {
    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: Any)
    }

    class Builder {
        fun build() = Preview()
    }
}

/** The camera's zoom range and its present zoom. */
interface ZoomState {
    val zoomRatio: Float
    val minZoomRatio: Float
    val maxZoomRatio: Float
}

interface CameraInfo {
    val zoomState: LiveData<ZoomState>
}

interface CameraControl {
    fun enableTorch(torch: Boolean)
    fun setZoomRatio(ratio: Float)
    fun setLinearZoom(linearZoom: Float)
}

interface Camera {
    val cameraControl: CameraControl
    val cameraInfo: CameraInfo
}

/**
 * A camera of CameraManager: zoom from 1 to its maximum digital zoom, torch where it has a flash.
 * Each change of zoom posts a new zoom state, as a camera reports it once it has zoomed.
 */
open class DeviceCamera(private val manager: CameraManager, val cameraId: String) : Camera, CameraControl, CameraInfo {
    private val characteristics = manager.getCameraCharacteristics(cameraId)
    private val maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1f
    private var zoomRatio = 1f

    override val cameraControl: CameraControl get() = this
    override val cameraInfo: CameraInfo get() = this
    override val zoomState = MutableLiveData(zoomAt(1f))

    private fun zoomAt(ratio: Float): ZoomState = object : ZoomState {
        override val zoomRatio = ratio
        override val minZoomRatio = 1f
        override val maxZoomRatio = maxZoom
    }

    override fun enableTorch(torch: Boolean) {
        // Without a flash unit the request is silently ignored, whereas CameraX fails the returned
        // future.
        if (characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true) {
            manager.setTorchMode(cameraId, torch)
        }
    }

    override fun setZoomRatio(ratio: Float) {
        // Out-of-range ratios are clamped here, whereas CameraX leaves the zoom unchanged and
        // fails the returned future with IllegalArgumentException.
        val clamped = ratio.coerceIn(1f, maxZoom)
        if (clamped == zoomRatio) return
        zoomRatio = clamped
        zoomState.postValue(zoomAt(clamped))
    }

    override fun setLinearZoom(linearZoom: Float) {
        setZoomRatio(1f + (maxZoom - 1f) * linearZoom.coerceIn(0f, 1f))
    }
}
