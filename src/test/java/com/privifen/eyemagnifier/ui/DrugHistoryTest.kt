/*
 * Seeds the drug-record store with two records, opens DrugHistoryActivity, then deletes one row
 * and clears the rest through their confirm dialogs. After each step it checks both the rows on
 * screen and the records AppGlobals loads back. The MMKV store is initialized and assigned to
 * AppGlobals.raldeRiaStorage before any record is saved or the activity opens.
 */
package com.privifen.eyemagnifier.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.ralderia.DrugHistoryActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import records.DrugRecord
import storage.AppGlobals

@RunWith(RobolectricTestRunner::class)
class DrugHistoryTest {

    /**
     * A RecyclerView creates no row views until it is measured and laid out. measure(0, 0) passes
     * unspecified specs, and the 1000 × 2000 layout leaves room for both rows. The result is the
     * set of rows bound at that moment.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Presses the positive button of the most recent AlertDialog, then drains the main looper so
     * that the list update it posted is applied before the next check.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun deleteOneAfterConfirmingThenClearAll() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        AppGlobals.raldeRiaStorage = MMKV.mmkvWithID("drug_record_storage")
        // Record b carries the larger final number. Deleting row 0 leaves only a, which shows that
        // b is listed first.
        AppGlobals.saveDrugRecords(listOf(
            DrugRecord("b", "板蓝根, 每日两次", "板蓝根, 每日两次", 2_000L),
            DrugRecord("a", "阿莫西林, 每日三次", "阿莫西林, 每日三次", 1_000L),
        ))
        val history = Robolectric.buildActivity(DrugHistoryActivity::class.java).setup().get()
        val first = rows(history.binding.rvRecords)
        assertEquals(2, first.size)

        // Deleting asks for confirmation first, so the row is still there until confirm() runs.
        first[0].findViewById<View>(R.id.btnDelete).performClick()
        confirm()
        val left = rows(history.binding.rvRecords)
        assertEquals(listOf("阿莫西林, 每日三次"), left.map { it.findViewById<TextView>(R.id.tvTitle).text.toString() })
        assertEquals(listOf("a"), AppGlobals.loadDrugRecords().map { it.id })

        // Clearing also asks for confirmation. Afterwards the list is empty, the empty label
        // shows, and the stored list loads back as empty.
        history.binding.btnClearAll.performClick()
        confirm()
        assertEquals(0, rows(history.binding.rvRecords).size)
        assertEquals(View.VISIBLE, history.binding.tvEmpty.visibility)
        assertEquals(emptyList<DrugRecord>(), AppGlobals.loadDrugRecords())
    }
}
