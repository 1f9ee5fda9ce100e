/*
 * Tests the magnifier and mirror screens under Robolectric, with two cameras registered through
 * the shadow CameraManager before each test. Camera setup finishes off the main thread, so checks
 * wait with waitFor, which pumps the main looper meanwhile. The magnifier's bound camera is read
 * from its private camera field by reflection, and its use-case count shows whether the preview is
 * bound: one while running, zero when frozen or stopped. Permission is granted or denied on the
 * shadow application before a screen is built, since the screens check it at start.
 */
package com.privifen.eyemagnifier.ui

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import androidx.camera.core.Camera
import androidx.camera.lifecycle.LifecycleCamera
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.waitFor
import com.privifen.eyemagnifier.ui.magnifier.MagnifierFragment
import com.privifen.eyemagnifier.ui.magnifier.ToolMagnifierActivity
import com.privifen.eyemagnifier.ui.mirror.MirrorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CameraTest {

    private val app = RuntimeEnvironment.getApplication()

    /** A phone with a back camera (with a torch and 8x digital zoom) and a front camera. */
    @Before
    fun addCameras() {
        // Camera 0 faces back and has a flash, camera 1 faces front without one; both report an 8x
        // digital zoom maximum.
        val manager = shadowOf(app.getSystemService(CameraManager::class.java))
        for ((id, facing) in listOf("0" to CameraMetadata.LENS_FACING_BACK, "1" to CameraMetadata.LENS_FACING_FRONT)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).apply {
                set(CameraCharacteristics.LENS_FACING, facing)
                set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraMetadata.LENS_FACING_BACK)
                set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8f)
            }
            manager.addCamera(id, characteristics)
        }
    }


    private fun magnifier(): MagnifierFragment {
        val activity = Robolectric.buildActivity(ToolMagnifierActivity::class.java).setup().get()
        // setup has attached the magnifier as the activity's first fragment.
        return activity.supportFragmentManager.fragments.first() as MagnifierFragment
    }

    /**
     * LifecycleCamera exposes the bound use cases; null means no camera has been bound yet.
     */
    private fun MagnifierFragment.camera() = ReflectionHelpers.getField<Camera?>(this, "camera") as LifecycleCamera?

    private fun ImageButton.icon() = shadowOf(drawable).createdFromResId

    @Test
    fun withPermissionThePreviewRunsAndTheControlsWork() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val fragment = magnifier()
        waitFor { ShadowToast.getTextOfLatestToast() == "1.0x" }
        // 8 comes from the maximum digital zoom set in addCameras.
        assertEquals(8f, fragment.maxZoom)
        assertEquals(View.GONE, fragment.binding.permissionText.visibility)
        assertEquals(1, fragment.camera()!!.useCases.size)

        fragment.binding.btnZoomIn.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // One zoom-in step takes 1.0x to 1.5x.
        assertEquals("1.5x", ShadowToast.getTextOfLatestToast())
        fragment.binding.seekBar.progress = 50
        shadowOf(Looper.getMainLooper()).idle()
        // 4.5 lies midway between 1x and the 8x maximum.
        assertEquals(4.5f, fragment.camera()!!.zoomState.value!!.zoomRatio)
        repeat(2) { fragment.binding.btnZoomOut.performClick() }
        assertEquals("0.5x", ShadowToast.getTextOfLatestToast())
        fragment.binding.btnZoomOut.performClick()
        // A further zoom-out leaves the toast at 0.5x, the lowest level reached.
        assertEquals("0.5x", ShadowToast.getTextOfLatestToast())

        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        fragment.binding.btnFlash.performClick()
        assertEquals(R.drawable.flash_on, fragment.binding.btnFlash.icon())
        // The torch is switched on camera 0, the back camera with a flash, and the icon swaps
        // between flash_on and flash.
        assertTrue(cameras.getTorchMode("0"))
        fragment.binding.btnFlash.performClick()
        assertEquals(R.drawable.flash, fragment.binding.btnFlash.icon())
        assertFalse(cameras.getTorchMode("0"))

        fragment.binding.btnFreeze.performClick()
        assertEquals(R.drawable.freeze, fragment.binding.btnFreeze.icon())
        // Freezing unbinds the preview at once; unfreezing rebinds asynchronously, hence the
        // waitFor.
        assertEquals(0, fragment.camera()!!.useCases.size)
        fragment.binding.btnFreeze.performClick()
        waitFor { fragment.camera()!!.useCases.size == 1 }
        assertEquals(R.drawable.force, fragment.binding.btnFreeze.icon())

        fragment.binding.btnRotate.performClick()
        // One rotate press turns the preview view by 90 degrees.
        assertEquals(90f, fragment.binding.previewView.rotation)
    }

    @Test
    fun thePreviewIsBoundAgainWhenTheScreenReturns() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = Robolectric.buildActivity(ToolMagnifierActivity::class.java).setup()
        val fragment = screen.get().supportFragmentManager.fragments.first() as MagnifierFragment
        waitFor { fragment.camera()?.useCases?.size == 1 }
        // Stopping the screen must release the use case, and starting it again must bind it anew.
        screen.pause().stop()
        assertEquals(0, fragment.camera()!!.useCases.size)
        screen.start().resume()
        waitFor { fragment.camera()!!.useCases.size == 1 }
    }

    @Test
    fun withoutPermissionNothingBinds() {
        val fragment = magnifier()
        shadowOf(Looper.getMainLooper()).idle()
        // Without the grant the fragment asks for the camera permission, which the shadow activity
        // records, and binds nothing.
        assertEquals(Manifest.permission.CAMERA, shadowOf(fragment.requireActivity()).lastRequestedPermission.requestedPermissions[0])
        assertNull(fragment.cameraProvider)
        assertNull(fragment.camera())
        assertEquals(View.VISIBLE, fragment.binding.permissionText.visibility)
    }

    @Test
    fun theMirrorScalesItsPreviewAndClosesWhenPermissionIsDenied() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val mirror = Robolectric.buildActivity(MirrorActivity::class.java).setup().get()
        waitFor { mirror.cameraProvider != null }
        // Setting progress calls the listener at once, so progress 20 must scale the preview to 2x
        // with no idling.
        mirror.findViewById<SeekBar>(R.id.seekMagnification).progress = 20
        assertEquals(2f, mirror.binding.cameraPreview.scaleX)
        assertFalse(mirror.isFinishing)

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val denied = Robolectric.buildActivity(MirrorActivity::class.java).setup().get()
        val request = shadowOf(denied).lastRequestedPermission
        // Robolectric never answers permission requests, so the denial is delivered by hand with
        // the recorded request code; the mirror must then finish.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(denied.isFinishing)
    }
}
