/*
 * Implements Callback rather than a view listener, so it acts when invoked. It dispatches on kind
 * to a navigation destination or to a new activity started from the fragment.
 */
package o1

import android.content.Intent
import androidx.navigation.fragment.findNavController
import callbacks.Callback
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.calculator.CalculatorActivity
import com.privifen.eyemagnifier.ui.compass.CompassActivity
import com.privifen.eyemagnifier.ui.today.TodayHomeFragment

/**
 * The today tab's shortcut cards: kind 0 the drug-list reader, 1 eye rest, 2 the calculator,
 * anything else the compass.
 */
class ShortcutClickListener(private val fragment: TodayHomeFragment, private val kind: Int) : Callback {
    override fun invoke() {
        // Kinds 0 and 1 navigate within the graph; 2 and any unlisted kind start activities.
        when (kind) {
            0 -> fragment.findNavController().navigate(R.id.navigation_ralde_ria)
            1 -> fragment.findNavController().navigate(R.id.navigation_eye_rest)
            2 -> fragment.startActivity(Intent(fragment.requireContext(), CalculatorActivity::class.java))
            else -> fragment.startActivity(Intent(fragment.requireContext(), CompassActivity::class.java))
        }
    }
}
