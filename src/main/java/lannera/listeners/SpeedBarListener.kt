/*
 * Reacts to the speed slider: it stores the level on the activity, shows a text label for it, and
 * restarts scrolling in whichever mode is active.
 */
package lannera.listeners

import android.widget.SeekBar
import android.widget.TextView
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.lannera.LanneRaActivity

class SpeedBarListener(private val activity: LanneRaActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Stored before the restart below, so the restarted scroll uses the new level. This also
        // runs for changes made in code, because fromUser is ignored.
        activity.speedLevel = progress
        val label: String?
        when (progress) {
            0 -> label = "慢"
            1 -> label = "中"
            2 -> label = "快"
            else -> label = "中"
        }
        activity.tvSpeedValue.setText(label)

        // Immediately apply new speed
        // 立即应用新速度
        if (activity.fullscreenActive) {
            // In fullscreen the scroll is restarted on the fullscreen text view; otherwise the
            // normal board is restarted.
            val tvFs = activity.findViewById<TextView>(R.id.tv_fs_led_text)
            activity.startTextScroll(tvFs)
        } else {
            activity.startLanneRa()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
