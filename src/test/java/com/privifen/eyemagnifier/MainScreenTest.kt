/*
 * Exercises the main activity's navigation under Robolectric: switching bottom tabs, the font
 * scale applied at start, and the profile and toolbox entries. Destinations inside the activity
 * are read from the NavController of the main nav host, while entries that leave it are identified
 * by the intent the activity recorded. Clicks queue their navigation on the main looper, so every
 * click is followed by idling it before any check.
 */
package com.privifen.eyemagnifier

import android.app.AppOpsManager
import android.content.Context
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.privifen.eyemagnifier.ui.calculator.CalculatorActivity
import com.privifen.eyemagnifier.ui.compass.CompassActivity
import com.privifen.eyemagnifier.ui.fontscale.FontScaleActivity
import com.privifen.eyemagnifier.ui.lannera.LanneRaActivity
import com.privifen.eyemagnifier.ui.magnifier.MagnifierActivity
import com.privifen.eyemagnifier.ui.magnifier.ToolMagnifierActivity
import com.privifen.eyemagnifier.ui.mirror.MirrorActivity
import com.privifen.eyemagnifier.ui.privacy.PrivacyPermissionActivity
import com.privifen.eyemagnifier.ui.ralderia.DrugHistoryActivity
import com.privifen.eyemagnifier.ui.webview.WebViewActivity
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

    /**
     * A click only queues the fragment change; idling the main looper lets it finish before
     * callers read the destination.
     */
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
            // The bottom bar's selected item must follow the destination too.
            assertEquals(tab, main.binding.bottomNav.selectedItemId)
        }
        // The eye-rest shortcut leads outside the four tabs; pressing Today afterwards must bring
        // the Today screen back.
        main.findViewById<View>(R.id.shortcut_eye).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.navigation_eye_rest, nav.currentDestination?.id)
        main.tab(R.id.navigation_today)
        assertEquals(R.id.navigation_today, nav.currentDestination?.id)
    }

    @Test
    fun theSavedFontScaleIsAppliedAtStart() {
        // Grants the write-settings app op so the app may change the system font scale; the saved
        // 1.3 must then reach Settings.System at start.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        app.getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE).edit().putFloat("font_user_scale", 1.3f).commit()
        main()
        assertEquals(1.3f, Settings.System.getFloat(app.contentResolver, Settings.System.FONT_SCALE))
    }

    @Test
    fun eachProfileItemOpensItsScreen() {
        val main = main()
        val nav = Navigation.findNavController(main, R.id.nav_host_fragment_activity_main)
        main.tab(R.id.navigation_profile)
        assertEquals("版本 1.0.0", main.findViewById<TextView>(R.id.versionText).text.toString())
        for ((item, destination) in listOf(R.id.drugManageItem to R.id.navigation_life_account, R.id.targetSetItem to R.id.navigation_eye_rest,
                R.id.recommendItem to R.id.navigation_font_scale)) {
            main.findViewById<View>(item).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(destination, nav.currentDestination?.id)
            // Going back to the profile tab puts the next item's view on screen before it is
            // clicked.
            main.tab(R.id.navigation_profile)
        }
        val opened = listOf(R.id.subscriptionItem, R.id.settingsItem, R.id.shareItem, R.id.privacyItem).map {
            main.findViewById<View>(it).performClick()
            // A chooser intent has no component, so its action is recorded instead;
            // nextStartedActivity also removes the intent it returns.
            shadowOf(main).nextStartedActivity.let { intent -> intent.component?.className ?: intent.action }
        }
        assertEquals(listOf(DrugHistoryActivity::class.java.name, PrivacyPermissionActivity::class.java.name, Intent.ACTION_CHOOSER,
            WebViewActivity::class.java.name), opened)
    }

    @Test
    fun eachToolboxEntryOpensItsScreen() {
        val main = main()
        main.tab(R.id.navigation_toolbox)
        // measure(0, 0) passes UNSPECIFIED specs, and the large layout bounds let the RecyclerView
        // create a child for every entry; without a layout it has no children to click.
        val tools = main.findViewById<RecyclerView>(R.id.rv_tools).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        val opened = (0 until tools.childCount).map {
            tools.getChildAt(it).performClick()
            shadowOf(main).nextStartedActivity.component?.className
        }
        // Entries are compared in on-screen order, so reordering the toolbox changes this list.
        assertEquals(listOf(MagnifierActivity::class, MirrorActivity::class, CalculatorActivity::class,
            ToolMagnifierActivity::class, CompassActivity::class, LanneRaActivity::class, FontScaleActivity::class).map { it.java.name }, opened)
    }
}
