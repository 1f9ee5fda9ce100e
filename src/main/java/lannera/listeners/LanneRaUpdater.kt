/*
 * Moves a TextView across the window on each animation frame, from the right edge until it has
 * fully left on the left side.
 */
package lannera.listeners

import android.animation.ValueAnimator
import android.widget.TextView
import com.privifen.eyemagnifier.ui.lannera.LanneRaActivity

/**
 * 按动画进度把文本从窗口右边缘移动到完全移出左边缘。
 */
class LanneRaUpdater(private val activity: LanneRaActivity, private val textView: TextView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val elapsedFraction = animator.getAnimatedFraction()
        val containerWidth = activity.getWindow().getDecorView().getWidth()
        // The text width and window width are measured again on every frame, so changed text or a
        // resized window takes effect while the animation runs.
        val tvWidth = textView.getPaint().measureText(textView.getText()
            .toString())
        val startX = containerWidth.toFloat()
        val endX = -tvWidth
        // Linear interpolation: with a width of 1000, a text width of 200 and a fraction of 0.5,
        // the position is 1000 + (-1200 × 0.5) = 400.
        textView.setTranslationX(startX + (endX - startX) * elapsedFraction)
    }
}
