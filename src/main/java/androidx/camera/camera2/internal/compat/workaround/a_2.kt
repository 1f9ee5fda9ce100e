package androidx.camera.camera2.internal.compat.workaround

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.arch.core.util.Function
import androidx.camera.core.CameraX
import androidx.camera.core.impl.CameraRepository
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.core.internal.YuvToJpegProcessor
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.constraintlayout.core.state.Interpolator
import androidx.constraintlayout.core.state.Transition
import androidx.core.content.ContextCompat
import androidx.core.os.CancellationSignal
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.FragmentKt
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.SpecialEffectsController
import androidx.media3.common.FlagSet
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.Tracks
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.mp4.FragmentedMp4Extractor
import androidx.media3.extractor.mp4.Track
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.common.collect.ImmutableList
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.fontscale.FontScaleActivity
import com.privifen.eyemagnifier.ui.fontscale.FontScaleFragment
import com.privifen.eyemagnifier.ui.login.SplashActivity
import com.privifen.eyemagnifier.ui.magnifier.MagnifierFragment
import com.privifen.eyemagnifier.ui.mirror.MirrorActivity
import com.privifen.eyemagnifier.ui.more.MoreFragment
import com.privifen.eyemagnifier.ui.weather.WeatherFragment

import functions.TwoArgFunction
import transform.WrappingFunction

/**
 * Each override casts b to the type its kind expects, so a kind paired with the wrong target
 * throws ClassCastException only when the callback fires, not at construction.
 */
class a_2(target: Any?, kind: Int) :
    CallbackToFutureAdapter.Resolver<Any?>, Function<Any?, Any?>, Interpolator,
    InputConnectionCompat.OnCommitContentListener, FragmentResultListener,
    CancellationSignal.OnCancelListener, ListenerSet.Event<Any?>, ListenerSet.IterationFinishedEvent<Any?>,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory, BinarySearchSeeker.SeekTimestampConverter,
    Consumer<Any?>, ActivityResultCallback<Any?>, WrappingFunction,
    SwipeRefreshLayout.OnRefreshListener {
    // Object the selected callback body works on
    @JvmField
    val b: Any?
    // Selects which callback body this instance runs
    @JvmField
    val a: Int

    init {
        this.b = target
        this.a = kind
    }

    /**
     * Kinds 0 to 3 are listed; every other kind falls to the YuvToJpegProcessor branch and needs
     * that target.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return when (a) {
            0 -> {
                WaitForRepeatingRequestStart.b(b as WaitForRepeatingRequestStart, completer)
            }
            1 -> {
                CameraRepository.b(b as CameraRepository, completer)
            }
            2 -> {
                DeferrableSurface.a(b as DeferrableSurface, completer)
            }
            3 -> {
                LiveDataObservable.a(b as LiveDataObservable, completer)
            }
            else -> {
                YuvToJpegProcessor.a(b as YuvToJpegProcessor, completer)
            }
        }
    }

    /**
     * Only kind 5 is special; every other kind needs a FragmentedMp4Extractor as b.
     */
    override fun apply(input: Any?): Any? {
        return when (a) {
            5 -> {
                ProcessCameraProvider.d(b as Context, input as CameraX)
            }
            else -> {
                (b as FragmentedMp4Extractor).modifyTrack(input as Track)
            }
        }
    }

    /**
     * Kind 16 forwards to SubtitleExtractor.
     */
    override fun accept(t: Any?) {
        when (a) {
            16 -> {
                return SubtitleExtractor.a(b as SubtitleExtractor, t as CuesWithTiming)
            }
            else -> {
                // Every other kind appends each CuesWithTiming to the builder in arrival order,
                // keeping duplicates. ImmutableList.Builder rejects null with
                // NullPointerException.
                val timing = t as CuesWithTiming
                (b as ImmutableList.Builder<CuesWithTiming>).add(timing)
                return
            }
        }
    }

    /**
     * Kind is not consulted, so b must always be a SimpleBasePlayer here.
     */
    override fun invoke(listener: Any?, flagSet: FlagSet) {
        SimpleBasePlayer.t(b as SimpleBasePlayer, listener as Player.Listener, flagSet)
    }

    /**
     * Kind 10 needs Tracks as b; every other kind needs MediaMetadata.
     */
    override fun invoke(listener: Any?) {
        when (a) {
            10 -> {
                return SimpleBasePlayer.d(b as Tracks, listener as Player.Listener)
            }
            else -> {
                return SimpleBasePlayer.G(b as MediaMetadata, listener as Player.Listener)
            }
        }
    }

    override fun onCancel() {
        SpecialEffectsController.Operation.a(b as SpecialEffectsController.Operation)
    }

    /**
     * Kind is not consulted; b must be a String.
     */
    override fun getInterpolation(amount: Float): Float {
        return Transition.d(amount, b as String)
    }

    override fun onCommitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        return InputConnectionCompat.a(b as View, inputContentInfo, flags, opts)
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        FragmentKt.a(b as TwoArgFunction, requestKey, result)
    }

    /**
     * The seeker's target values are sample numbers derived from the given microseconds.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long {
        return (b as FlacStreamMetadata).getSampleNumber(timeUs)
    }

    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection {
        return RandomTrackSelection.Factory.a(b as RandomTrackSelection.Factory, definition)
    }

    /**
     * The type of output depends on kind. Kind 20 and the fallback get an ActivityResult, kinds 21
     * and 22 get a Boolean, and kinds 18 and 19 ignore it.
     */
    override fun onActivityResult(output: Any?) {
        when (a) {
            18 -> {
                val fontScaleActivity = b as FontScaleActivity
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
            19 -> {
                val fontScaleFragment = b as FontScaleFragment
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
                val result = output as ActivityResult
                // Any result other than RESULT_OK, including a cancel, closes the splash screen.
                if (result.resultCode == Activity.RESULT_OK) {
                    (b as SplashActivity).startCountdown()
                } else {
                    (b as SplashActivity).finish()
                }

            }
            21 -> {
                val isGranted2 = output as Boolean
                val magnifierFragment = b as MagnifierFragment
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
                val mirrorActivity = b as MirrorActivity
                if (isGranted) {
                    // The provider comes back as a future. Its listener (kind 13, given the
                    // activity and the future) runs on the main executor.
                    val cameraProviderFuture = ProcessCameraProvider.getInstance(mirrorActivity)
                    cameraProviderFuture.addListener(
                        androidx.constraintlayout.motion.widget.a_2(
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
                val result = output as ActivityResult
                // Only RESULT_OK refreshes the profile; a cancel leaves it as it was.
                if (result.resultCode == Activity.RESULT_OK) {
                    (b as MoreFragment).updateProfileInfo()
                }
            }
        }
    }

    /**
     * Kind is not consulted; b must be a WeatherFragment.
     */
    override fun onRefresh() {
        return (b as WeatherFragment).refreshWeather()
    }


}
