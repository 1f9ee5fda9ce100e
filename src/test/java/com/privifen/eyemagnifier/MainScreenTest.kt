package com.privifen.eyemagnifier

import android.app.AppOpsManager
import android.content.Context
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.privifen.eyemagnifier.ui.calculator.CalculatorActivity
import com.privifen.eyemagnifier.ui.compass.CompassActivity
import com.privifen.eyemagnifier.ui.lannera.LanneRaActivity
import com.privifen.eyemagnifier.ui.magnifier.MagnifierActivity
import com.privifen.eyemagnifier.ui.magnifier.ToolMagnifierActivity
import com.privifen.eyemagnifier.ui.mirror.MirrorActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.tab(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun bottomNavigationSwitchesTabsAndReselectReturnsToTheTabsFirstScreen() {
        val main = main()
        val nav = Navigation.findNavController(main, R.id.nav_host_fragment_activity_main)
        assertEquals(R.id.navigation_today, nav.currentDestination?.id)
        for (tab in listOf(R.id.navigation_toolbox, R.id.navigation_weather, R.id.navigation_profile, R.id.navigation_today)) {
            main.tab(tab)
            assertEquals(tab, nav.currentDestination?.id)
            assertEquals(tab, main.binding.bottomNav.selectedItemId)
        }
        main.findViewById<View>(R.id.shortcut_eye).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.navigation_eye_rest, nav.currentDestination?.id)
        main.tab(R.id.navigation_today)
        assertEquals(R.id.navigation_today, nav.currentDestination?.id)
    }

    @Test
    fun theSavedFontScaleIsAppliedAtStart() {
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        app.getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE).edit().putFloat("font_user_scale", 1.3f).commit()
        main()
        assertEquals(1.3f, Settings.System.getFloat(app.contentResolver, Settings.System.FONT_SCALE))
    }

    @Test
    fun eachToolboxEntryOpensItsScreen() {
        val main = main()
        main.tab(R.id.navigation_toolbox)
        val tools = main.findViewById<RecyclerView>(R.id.rv_tools).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        val opened = (0 until tools.childCount).map {
            tools.getChildAt(it).performClick()
            shadowOf(main).nextStartedActivity.component?.className
        }
        assertEquals(listOf(MagnifierActivity::class, MirrorActivity::class, CalculatorActivity::class,
            ToolMagnifierActivity::class, CompassActivity::class, LanneRaActivity::class).map { it.java.name }, opened)
    }
}
