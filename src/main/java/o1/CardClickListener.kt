/*
 * Each kind opens its target from the hosting fragment, either through its NavController or as a
 * new activity.
 */
package o1

import android.content.Intent
import android.view.View
import androidx.navigation.fragment.findNavController
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.ralderia.DrugHistoryActivity
import com.privifen.eyemagnifier.ui.today.TodayHomeFragment

/**
 * The today tab's card buttons: kind 0 the header's drug-list reader, 1 and 3 the reading
 * history, 2 and 4 the drug-expense book.
 */
class CardClickListener(private val fragment: TodayHomeFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any kind other than 0, 1 and 3 falls into the last branch, not only 2 and 4.
        when (kind) {
            0 -> fragment.findNavController().navigate(R.id.navigation_ralde_ria)
            1, 3 -> fragment.startActivity(Intent(fragment.requireContext(), DrugHistoryActivity::class.java))
            else -> fragment.findNavController().navigate(R.id.navigation_life_account)
        }
    }
}
