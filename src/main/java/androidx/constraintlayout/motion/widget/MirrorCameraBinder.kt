/*
 * Stores the resolved camera provider on the mirror activity and then binds the camera. Binding
 * comes second because it uses that provider.
 */
package androidx.constraintlayout.motion.widget

import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.common.util.concurrent.ListenableFuture
import com.privifen.eyemagnifier.ui.mirror.MirrorActivity

/**
 * kind 13: once the camera provider future completes, the mirror binds its front camera.
 */
class MirrorCameraBinder(private val kind: Int, private val target: Any?, private val future: Any?) : Runnable {
    override fun run() {
        val mirror = target as MirrorActivity
        @Suppress("UNCHECKED_CAST")
        mirror.cameraProvider = (future as ListenableFuture<ProcessCameraProvider>).get()
        mirror.bindCamera()
    }
}
