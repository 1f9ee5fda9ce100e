/*
 * Updates reading progress for RaldeRiaFragment. Kind 0 moves to the next drug name and speaks it
 * while speechPaused is set. Any other kind sets the progress bar from the current position.
 */
package lannelix.actions

import callbacks.Callback
import com.privifen.eyemagnifier.ui.ralderia.RaldeRiaFragment

class RaldeRiaProgressAction(@JvmField val fragment: RaldeRiaFragment, @JvmField val kind: Int) : Callback {
    override fun invoke(): Unit {
        val f = fragment
        when (kind) {
            0 -> {
                // Move on to the next entry while continuous reading is on
                if (f.speechPaused) {
                    if (f.currentIndex < f.drugNames.lastIndex) {
                        f.currentIndex++
                        f.refreshDisplay()
                        f.speakCurrent()
                    } else {
                        f.speechPaused = false
                        f.binding!!.progressBar.setProgress(100)
                    }
                } else {
                    f.binding!!.progressBar.setProgress(100)
                }
            }

            else -> {
                // Gives the percentage of entries reached, counting the current one. For example,
                // index 1 of 4 gives 2 * 100 / 4 = 50, and an empty list gives 0.
                val progress = if (f.drugNames.isEmpty()) 0 else (f.currentIndex + 1) * 100 / f.drugNames.size
                f.binding!!.progressBar.setProgress(progress.coerceAtMost(100))
            }
        }
    }
}
