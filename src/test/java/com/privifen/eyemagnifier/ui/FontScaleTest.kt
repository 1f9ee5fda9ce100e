/*
 * Exercises the font-scale screens by setting the write-settings app op, setting the system font
 * scale Robolectric reports, and moving the scale seek bar. The tests then check what Apply
 * writes: the system FONT_SCALE setting and the value saved under font_user_scale in the
 * zoomhelper_prefs preferences. Without permission, Apply shows a dialog whose confirm button
 * opens the system write-settings screen, and nothing is written. The preview size is measured in
 * dp, so the system scale set for a test does not enter into it. A scale of 18 dp times the chosen
 * scale fits both 22.5 and 23.4.
 */
package com.privifen.eyemagnifier.ui

import android.app.AppOpsManager
import android.content.Context
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.privifen.eyemagnifier.MainActivity
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.fontscale.FontScaleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FontScaleTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are the preferences where the chosen scale is kept under font_user_scale.
     */
    private val prefs = app.getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)

    /**
     * Sets the write-settings app op for this app's uid and package. MODE_IGNORED makes that
     * permission read as not granted.
     */
    private fun allowWriteSettings(allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.packageName,
            if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED)

    /**
     * Setting progress in code does not pass as a user action. The explicit onProgressChanged call
     * with fromUser = true acts out a drag.
     */
    private fun dragTo(activity: FontScaleActivity, progress: Int) {
        val bar = activity.findViewById<SeekBar>(R.id.sbScale)
        bar.progress = progress
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, progress, true)
    }

    @Test
    fun applyWithoutPermissionAsksForItAndWritesNothing() {
        allowWriteSettings(false)
        val activity = Robolectric.buildActivity(FontScaleActivity::class.java).setup().get()
        // Progress 50 corresponds to 125% in the next test.
        dragTo(activity, 50)
        activity.findViewById<TextView>(R.id.btnApply).performClick()
        // Without permission, Apply shows a dialog instead of writing anything.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog's confirm button starts the system screen for granting write-settings access,
        // as a request for a result.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        // The system scale still reads as the 1.0 default, and no scale was saved.
        assertEquals(1.0f, Settings.System.getFloat(app.contentResolver, Settings.System.FONT_SCALE, 1.0f))
        assertTrue(!prefs.contains("font_user_scale"))
    }

    /** The preview's size in dp: the chosen scale alone, whatever scale the system runs at. */
    private fun previewDp(view: View) = view.findViewById<TextView>(R.id.tvPreview).textSize / view.resources.displayMetrics.density

    @Test
    fun applyWithPermissionWritesTheSystemScaleAndTheSavedValue() {
        allowWriteSettings(true)
        // The system scale is set to 1.25 before the activity is created, so the screen starts
        // under it.
        RuntimeEnvironment.setFontScale(1.25f)
        val activity = Robolectric.buildActivity(FontScaleActivity::class.java).setup().get()
        dragTo(activity, 50)
        assertEquals("放大 125%", activity.findViewById<TextView>(R.id.tvValue).text.toString())
        // 22.5 dp is 18 × 1.25. Because the size is measured in dp, the system's own 1.25 is not
        // applied on top.
        assertEquals(22.5f, previewDp(activity.window.decorView), 0.01f)
        activity.findViewById<TextView>(R.id.btnApply).performClick()
        // With permission granted, Apply writes the scale to both places at once.
        assertEquals(1.25f, Settings.System.getFloat(app.contentResolver, Settings.System.FONT_SCALE))
        assertEquals(1.25f, prefs.getFloat("font_user_scale", 0f))
        // No dialog was shown at any point.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aPresetCardOpenedFromTheProfileAppliesItsScale() {
        allowWriteSettings(true)
        // The system runs at 1.3, yet the card still starts on the standard 1.0x preset.
        RuntimeEnvironment.setFontScale(1.3f)
        val view = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        // Opens the profile tab, then the recommendation item. The looper is idled after each tap
        // so the navigation has finished.
        for (item in listOf(R.id.navigation_profile, R.id.recommendItem)) {
            view.findViewById<View>(item).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("标准 (1.0x)", view.findViewById<TextView>(R.id.tvCurrentScale).text.toString())
        view.findViewById<View>(R.id.btn_large).performClick()
        assertEquals("较大 (1.3x)", view.findViewById<TextView>(R.id.tvCurrentScale).text.toString())
        // 23.4 dp is 18 × 1.3, the large preset alone.
        assertEquals(23.4f, previewDp(view), 0.01f)
        view.findViewById<View>(R.id.btnApply).performClick()
        assertEquals(1.3f, Settings.System.getFloat(app.contentResolver, Settings.System.FONT_SCALE))
        assertEquals(1.3f, prefs.getFloat("font_user_scale", 0f))
    }

    @Test
    fun aSavedScaleOutsideTheRangeIsClamped() {
        // commit writes synchronously, so the out-of-range 3.0 is stored before the activity reads
        // it.
        prefs.edit().putFloat("font_user_scale", 3.0f).commit()
        val activity = Robolectric.buildActivity(FontScaleActivity::class.java).setup().get()
        // 3.0 is clamped to 200%, and the seek bar sits at its top value of 100.
        assertEquals("放大 200%", activity.findViewById<TextView>(R.id.tvValue).text.toString())
        assertEquals(100, activity.findViewById<SeekBar>(R.id.sbScale).progress)
    }
}
