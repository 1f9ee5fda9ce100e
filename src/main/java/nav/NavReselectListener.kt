/*
 * Pops back to the reselected tab's destination without removing it.
 */
package nav

import android.view.MenuItem
import androidx.navigation.NavController
import com.google.android.material.navigation.NavigationBarView

/**
 * Tapping the current tab again returns it to its first screen.
 */
class NavReselectListener(private val navController: NavController) : NavigationBarView.OnItemReselectedListener {
    override fun onNavigationItemReselected(item: MenuItem) {
        // With inclusive set to false, the tab's own destination is kept and everything above it
        // is popped.
        navController.popBackStack(item.itemId, false)
    }
}
