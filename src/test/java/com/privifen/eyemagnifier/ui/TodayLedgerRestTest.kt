/*
 * Drives the expense book, Today tab, eye-rest and More screens through Robolectric. It checks
 * that records entered through the book's add dialog land in DrugAccountStore and feed the Today
 * summaries, that bad input is refused, and that a finished rest is counted on every screen.
 * Fragments are hosted one after another with host, and later fragments read what earlier steps
 * stored, so the order of steps within each test matters. The main looper is idled by hand
 * wherever a click or timer posts work.
 */
package com.privifen.eyemagnifier.ui

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.ralderia.DrugAccountRecord
import app.ralderia.DrugAccountStore
import com.privifen.eyemagnifier.MainActivity
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.host
import com.privifen.eyemagnifier.ui.calculator.CalculatorActivity
import com.privifen.eyemagnifier.ui.compass.CompassActivity
import com.privifen.eyemagnifier.ui.lifeaccount.LifeAccountFragment
import com.privifen.eyemagnifier.ui.more.MoreFragment
import com.privifen.eyemagnifier.ui.ralderia.DrugHistoryActivity
import com.privifen.eyemagnifier.ui.rest.EyeRestFragment
import com.privifen.eyemagnifier.ui.today.TodayHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import storage.AppGlobals
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TodayLedgerRestTest {

    /**
     * Milliseconds in one day, 24 × 3600 × 1000 = 86,400,000, used to place expiry dates 10, 29
     * and 31 days from now.
     */
    private val day = 24 * 3600 * 1000L

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Fills the add dialog of the expense book and presses save; returns the dialog. */
    private fun add(ledger: LifeAccountFragment, name: String, amount: String, expiry: String = ""): Dialog {
        ledger.requireView().findViewById<View>(R.id.btnAddDrug).performClick()
        // The latest dialog is the one the add button just opened, so its fields are the ones
        // filled in.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etName).setText(name)
        dialog.findViewById<EditText>(R.id.etAmount).setText(amount)
        // The empty default leaves the expiry blank; the first test counts only one record as
        // expiring soon, so a blank expiry is not counted.
        dialog.findViewById<EditText>(R.id.etDate).setText(expiry)
        dialog.findViewById<View>(R.id.btnSave).performClick()
        return dialog
    }

    @Test
    fun addedRecordsShowInTheBookAndOnTheTodayTab() {
        val ledger = host(LifeAccountFragment())
        // Locale.US keeps the digits plain; a date ten days ahead falls inside the 30-day window
        // the Today card counts.
        val soon = SimpleDateFormat("yyyyMMdd", Locale.US).format(System.currentTimeMillis() + 10 * day)
        add(ledger, "阿莫西林", "25.5", soon)
        add(ledger, "板蓝根", "5")

        val view = ledger.requireView()
        // 25.5 + 5 = 30.50 with two decimals; both records are dated now, so the month total
        // equals the overall total.
        assertEquals("¥30.50", text(view, R.id.tvTotalValue))
        assertEquals("¥30.50", text(view, R.id.tvMonthValue))
        assertEquals(View.GONE, view.findViewById<View>(R.id.tvEmpty).visibility)
        // The record added second is expected to come first in the stored list.
        assertEquals(listOf("板蓝根", "阿莫西林"), DrugAccountStore.loadAll().map { it.name })

        val today = host(TodayHomeFragment()).requireView()
        // The Today card is expected to name the record added second, the same one loadAll puts
        // first.
        assertEquals("板蓝根", text(today, R.id.tv_account_name))
        assertEquals("30天内到期药品：1 种", text(today, R.id.tv_drug_summary))
        assertEquals("¥30.50", text(today, R.id.tv_month_total))
        // No medicine list has been read in this test, so the empty-state text is expected.
        assertEquals("还没有读过药单", text(today, R.id.tv_latest_record))
    }

    @Test
    fun aRecordIsDeletedAfterConfirming() {
        val ledger = host(LifeAccountFragment())
        add(ledger, "阿莫西林", "25.5")
        val list = ledger.requireView().findViewById<RecyclerView>(R.id.rvDrugRecords)
        // The list adapter works out the change on a background thread.
        while (list.adapter!!.itemCount == 0) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // Laid out by hand at 1000×2000 so the first row exists as a child for getChildAt(0).
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        // Delete only opens a confirmation; the record stays stored until the positive button is
        // pressed.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("确定要删除这条记账记录吗？", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets the posted deletion and the refreshed totals run before they are read back.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<DrugAccountRecord>(), DrugAccountStore.loadAll())
        assertEquals("¥0.00", text(ledger.requireView(), R.id.tvTotalValue))
    }

    @Test
    fun anEmptyNameAndANonPositiveAmountAreRefused() {
        val ledger = host(LifeAccountFragment())
        // The error is set on the name field itself, not shown as a separate message.
        val noName = add(ledger, "", "10")
        assertEquals("请输入药品名称", noName.findViewById<EditText>(R.id.etName).error.toString())
        // An amount of 0 is refused as not positive, and the dialog stays open so the input can be
        // corrected.
        val zero = add(ledger, "布洛芬", "0")
        assertEquals("请输入有效金额", zero.findViewById<EditText>(R.id.etAmount).error.toString())
        assertTrue(zero.isShowing)
        // Neither refused attempt saved anything.
        assertEquals(emptyList<DrugAccountRecord>(), DrugAccountStore.loadAll())
    }

    @Test
    fun monthTotalsAndExpiryCountFollowTheirRules() {
        host(LifeAccountFragment())
        val now = System.currentTimeMillis()
        // One calendar month before now, so that record must fall outside this month's total.
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.timeInMillis
        DrugAccountStore.saveAll(listOf(
            DrugAccountRecord("已过期", 1.0, now, "", expiryMillis = now - day),
            DrugAccountRecord("快到期", 2.0, now, "", expiryMillis = now + 29 * day),
            DrugAccountRecord("还早", 4.0, now, "", expiryMillis = now + 31 * day),
            DrugAccountRecord("上月", 8.0, lastMonth, ""),
        ))
        // Records dated now give 1 + 2 + 4 = 7; the 8 dated last month is left out, and expiry
        // plays no part in the month total.
        assertEquals(7.0, DrugAccountStore.totalThisMonth(), 0.001)
        // The record already past expiry and the one 29 days out are counted; 31 days lies beyond
        // the 30-day window, giving 2.
        assertEquals(2, DrugAccountStore.countExpiringSoon())
    }

    @Test
    fun aFinishedRestCountsOnEveryScreenAndLeavesTheLoginStore() {
        // A login token is stored first so the test can show that recording a rest neither
        // overwrites nor clears it.
        AppGlobals.mmkv.encode("user_token", "kept")
        val rest = host(EyeRestFragment())
        val view = rest.requireView()
        view.findViewById<View>(R.id.restButton).performClick()
        // Ten seconds in, the countdown shows 10 left, so the rest lasts 20 seconds; eleven more
        // seconds take it past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("10", text(view, R.id.secondsText))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals("今日已休息 1 次", text(view, R.id.countText))
        assertEquals("kept", AppGlobals.mmkv.decodeString("user_token"))

        // Freshly hosted Today and More fragments show the same count, so it is kept in storage
        // rather than only in the rest fragment.
        assertEquals("今日护眼休息：1 次", text(host(TodayHomeFragment()).requireView(), R.id.tv_eye_rest_summary))
        assertTrue(text(host(MoreFragment()).requireView(), R.id.ledgerSummaryText).startsWith("今日休息 1 次"))
    }

    @Test
    fun todayShortcutsAndCardsOpenTheirScreens() {
        // The full MainActivity is built so the Today shortcuts and the navigation controller
        // exist together.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = Navigation.findNavController(main, R.id.nav_host_fragment_activity_main)
        fun click(id: Int) = main.findViewById<View>(id).performClick()

        click(R.id.shortcut_calc)
        // These three buttons start separate activities; each nextStartedActivity call takes the
        // next started intent off the queue.
        assertEquals(CalculatorActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        click(R.id.shortcut_compass)
        assertEquals(CompassActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        click(R.id.btn_records)
        assertEquals(DrugHistoryActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // The three clicks started nothing beyond the three activities already taken.
        assertNull(shadowOf(main).nextStartedActivity)

        // These buttons navigate inside the nav graph instead; two of them lead to the same
        // destination.
        for ((id, destination) in listOf(
            R.id.shortcut_drug to R.id.navigation_ralde_ria, R.id.shortcut_eye to R.id.navigation_eye_rest,
            R.id.btn_accounts to R.id.navigation_life_account, R.id.btn_header_action to R.id.navigation_ralde_ria,
        )) {
            click(id)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(destination, nav.currentDestination?.id)
            // Returns to Today so the next button is on screen to be clicked.
            nav.popBackStack()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
