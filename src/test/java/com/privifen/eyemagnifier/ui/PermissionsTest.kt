/*
 * Checks the privacy permission screen against permission states set on the Robolectric
 * application before the activity is built: camera granted, record-audio denied. The list is
 * expected to hold seven rows, the first naming the camera as enabled and the second reading not
 * enabled. Tapping a row is expected to start the system app-details settings page for this
 * package.
 */
package com.privifen.eyemagnifier.ui

import android.Manifest
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.privacy.PrivacyPermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {

    @Test
    fun rowsShowEachPermissionsStateAndOpenTheSettingsPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val screen = Robolectric.buildActivity(PrivacyPermissionActivity::class.java).setup().get()
        // Forces a layout at a fixed 1000×3000 size so the rows exist as child views before
        // getChildAt reads them.
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        assertEquals(7, list.adapter!!.itemCount)
        fun status(row: Int) = list.getChildAt(row).findViewById<TextView>(R.id.permissionStatus).text.toString()
        assertEquals("相机" to "已开启", list.getChildAt(0).findViewById<TextView>(R.id.permissionName).text.toString() to status(0))
        assertEquals("未开启", status(1))

        // A tap on a whole row, not on a button inside it, is expected to launch the settings
        // intent checked below.
        list.getChildAt(1).performClick()
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.privifen.eyemagnifier", settings.dataString)
    }
}
