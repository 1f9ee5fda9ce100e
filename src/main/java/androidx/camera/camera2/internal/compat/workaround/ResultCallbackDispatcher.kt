/*
 * One class serves several screens as both an activity-result callback and a swipe-refresh
 * listener, and the kind fixed at construction picks the body that runs. Kinds 18 and 19 check the
 * write-settings permission again before applying a font scale. Kind 20 starts or ends the splash
 * screen by the result code, 21 and 22 react to a camera permission answer, and the fallback
 * refreshes the profile. For kind 22 the camera provider future is finished by MirrorCameraBinder,
 * which binds the camera on the main thread.
 */
package androidx.camera.camera2.internal.compat.workaround

import android.app.Activity
import android.provider.Settings
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.fontscale.FontScaleActivity
import com.privifen.eyemagnifier.ui.fontscale.FontScaleFragment
import com.privifen.eyemagnifier.ui.login.SplashActivity
import com.privifen.eyemagnifier.ui.magnifier.MagnifierFragment
import com.privifen.eyemagnifier.ui.mirror.MirrorActivity
import com.privifen.eyemagnifier.ui.more.MoreFragment
import com.privifen.eyemagnifier.ui.weather.WeatherFragment


/**
 * Each override casts subject to the type its kind expects, so a kind paired with the wrong target
 * throws ClassCastException only when the callback fires, not at construction.
 */
class ResultCallbackDispatcher(target: Any?, kind: Int) : ActivityResultCallback<Any?>, SwipeRefreshLayout.OnRefreshListener {
    // Object the selected callback body works on
    @JvmField
    val subject: Any?
    // Selects which callback body this instance runs
    @JvmField
    val mode: Int

    init {
        this.subject = target
        this.mode = kind
    }

    /**
     * The type of output depends on kind. Kind 20 and the fallback get an ActivityResult, kinds 21
     * and 22 get a Boolean, and kinds 18 and 19 ignore it.
     */
    override fun onActivityResult(output: Any?) {
        // mode is a val, so a given instance always runs the same branch on every result.
        when (mode) {
            18 -> {
                val fontScaleActivity = subject as FontScaleActivity
                // Write permission is checked again instead of trusting the result, since the user
                // can return without granting it. No scale is applied until it is granted.
                if (!Settings.System.canWrite(fontScaleActivity)) {
                    Toast.makeText(
                        fontScaleActivity,
                        R.string.scale_permission_hint,
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                fontScaleActivity.applyFontScale()

            }
            // Same flow as kind 18, but for the fragment-hosted font screen, which applies the
            // scale through applyScale.
            19 -> {
                val fontScaleFragment = subject as FontScaleFragment
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached.
                if (!Settings.System.canWrite(fontScaleFragment.requireContext())) {
                    Toast.makeText(
                        fontScaleFragment.requireContext(),
                        R.string.scale_permission_hint,
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                fontScaleFragment.applyScale()

            }
            20 -> {
                // Throws ClassCastException if this instance is registered with a contract whose
                // output is not an ActivityResult, such as a permission request.
                val result = output as ActivityResult
                // Any result other than RESULT_OK, including a cancel, closes the splash screen.
                if (result.resultCode == Activity.RESULT_OK) {
                    (subject as SplashActivity).startCountdown()
                } else {
                    (subject as SplashActivity).finish()
                }

            }
            21 -> {
                // Permission contracts deliver a Boolean. A null output makes this non-null cast
                // throw.
                val isGranted2 = output as Boolean
                val magnifierFragment = subject as MagnifierFragment
                if (!isGranted2) {
                    // binding!! throws if the fragment's view binding is null when the result
                    // arrives.
                    magnifierFragment.binding!!.permissionDeniedView.visibility = android.view.View.VISIBLE
                    Toast.makeText(
                        magnifierFragment.requireContext(),
                        R.string.magnifier_permission_hint,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    // Camera start runs only after the permission is granted.
                    magnifierFragment.startCamera()
                }

            }
            22 -> {
                val isGranted = output as Boolean
                val mirrorActivity = subject as MirrorActivity
                if (isGranted) {
                    // The provider comes back as a future. Its listener (kind 13, given the
                    // activity and the future) runs on the main executor.
                    val cameraProviderFuture = ProcessCameraProvider.getInstance(mirrorActivity)
                    // The listener runs once the future completes, or at once if it already has.
                    // The main executor keeps the camera binding on the UI thread.
                    cameraProviderFuture.addListener(
                        androidx.constraintlayout.motion.widget.MirrorCameraBinder(
                            13,
                            mirrorActivity,
                            cameraProviderFuture
                        ), ContextCompat.getMainExecutor(mirrorActivity)
                    )
                } else {
                    // On denial the mirror screen shows a short toast and closes, unlike the
                    // magnifier, which stays open with the denied view.
                    Toast.makeText(mirrorActivity, "需要相机权限才能使用镜子功能", Toast.LENGTH_SHORT)
                        .show()
                    mirrorActivity.finish()
                }

            }
            else -> {
                // As with kind 20, any unlisted kind must be registered with a contract that
                // yields an ActivityResult and must be given a MoreFragment subject.
                val result = output as ActivityResult
                // Only RESULT_OK refreshes the profile; a cancel leaves it as it was.
                if (result.resultCode == Activity.RESULT_OK) {
                    (subject as MoreFragment).updateProfileInfo()
                }
            }
        }
    }

    /**
     * Kind is not consulted; subject must be a WeatherFragment.
     */
    override fun onRefresh() {
        return (subject as WeatherFragment).refreshWeather()
    }


}
