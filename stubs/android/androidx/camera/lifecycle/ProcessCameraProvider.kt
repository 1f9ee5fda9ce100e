// Stand-in for CameraX's ProcessCameraProvider (see androidx/camera/core/CameraCore.kt): binding
// picks the CameraManager camera facing the selector's way and keeps the use cases until unbound
// or until the lifecycle owner is destroyed.
package androidx.camera.lifecycle

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.DeviceCamera
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

/** A camera bound to a lifecycle owner, with the use cases bound to it. */
class LifecycleCamera(manager: CameraManager, cameraId: String) : DeviceCamera(manager, cameraId) {
    val useCases = mutableListOf<UseCase>()
}

class ProcessCameraProvider private constructor(private val manager: CameraManager) {
    private val cameras = mutableListOf<LifecycleCamera>()

    /**
     * No main-thread check is made here, unlike CameraX, which throws when binding happens off the
     * main thread.
     */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
        val id = manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == selector.lensFacing
        } ?: throw IllegalArgumentException("No available camera can be found for lens facing ${selector.lensFacing}")
        val camera = cameras.firstOrNull { it.cameraId == id } ?: LifecycleCamera(manager, id).also { cameras += it }
        camera.useCases += useCases
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) camera.useCases.removeAll(useCases.toSet())
        })
        return camera
    }

    fun unbindAll() {
        cameras.forEach { it.useCases.clear() }
    }

    companion object {
        private var instance: ProcessCameraProvider? = null

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> {
            val provider = instance ?: ProcessCameraProvider(context.getSystemService(CameraManager::class.java)).also { instance = it }
            // The future is already resolved on return; CameraX completes it only once its
            // initialisation finishes.
            return ResolvableFuture.create<ProcessCameraProvider>().apply { set(provider) }
        }
    }
}
