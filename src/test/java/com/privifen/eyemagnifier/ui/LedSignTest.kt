/*
 * Checks that LanneRaActivity's controls reach its LED text straight away, reading its views and
 * state through the activity's public fields. Typed text and the chosen colour show on the sign at
 * once. The speed bar sets the scroll animator's duration. Play enters fullscreen in landscape,
 * and tapping the sign returns to portrait with the colour kept and further edits still applied.
 * Setting progress in code is enough to change the speed, so the activity reacts to every progress
 * change, not only to drags.
 */
package com.privifen.eyemagnifier.ui

import android.content.pm.ActivityInfo
import androidx.core.content.ContextCompat
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.lannera.LanneRaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LedSignTest {

    @Test
    fun typedTextColourAndSpeedReachTheSignAndFullscreenComesBack() {
        val activity = Robolectric.buildActivity(LanneRaActivity::class.java).setup().get()
        val green = ContextCompat.getColor(activity, R.color.led_green)

        // The text appears on the sign without any button press.
        activity.etInputText.setText("请排队")
        assertEquals("请排队", activity.tvLedText.text.toString())
        activity.colorGreen.performClick()
        assertEquals(green, activity.tvLedText.currentTextColor)
        assertEquals("绿色", activity.tvColorValue.text.toString())
        activity.seekBarSpeed.progress = 2
        // Speed position 2 gives a 4000 ms animation.
        assertEquals(4000L, activity.animator!!.duration)

        activity.btnPlay.performClick()
        // Playing sets the fullscreen flag and asks for landscape orientation.
        assertTrue(activity.fullscreenActive)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)

        // Tapping the sign container leaves fullscreen.
        activity.ledContainer.performClick()
        assertFalse(activity.fullscreenActive)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(green, activity.tvLedText.currentTextColor)
        activity.etInputText.setText("下一位")
        assertEquals("下一位", activity.tvLedText.text.toString())
        activity.seekBarSpeed.progress = 0
        assertEquals("慢", activity.tvSpeedValue.text.toString())
        // Position 0 is the slowest, with the label 慢 and a 15000 ms animation.
        assertEquals(15000L, activity.animator!!.duration)
    }
}
