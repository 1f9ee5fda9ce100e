/*
 * Updates the horizontal position of the LED text on each animation frame, using the activity's
 * LED container width and the measured text width.
 */
package lannera.listeners

import android.animation.ValueAnimator
import android.text.TextPaint
import com.privifen.eyemagnifier.ui.lannera.LanneRaActivity
import interpolation.InterpolationUtils

/**
 * 按动画进度更新 LED 文本在显示板容器中的水平位置。
 */
class LedBoardScrollUpdater(private val activity: LanneRaActivity) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val animatedFraction = animator.getAnimatedFraction()
        val containerWidth: Int = activity.ledContainer.getWidth()
        val textPaint: TextPaint = activity.tvLedText.getPaint()
        val measureText: Float = textPaint.measureText(activity.tvLedText.getText().toString())
        // The text width and container width are read on every frame, so changes apply at once.
        // Their combination with the fraction is left to InterpolationUtils.interpolate.
        val from = -measureText
        val to = containerWidth.toFloat()
        activity.tvLedText.setTranslationX(InterpolationUtils.interpolate(from, to, animatedFraction, to))
    }
}
