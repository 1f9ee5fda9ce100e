/*
 * Builds the "today" home screen. It inflates the layout and resolves each required child into a
 * binding. It then wires the header buttons and four shortcut cards to click listeners and fills
 * the summary text from persisted storage. onViewCreated opens three MMKV stores and assigns them
 * to the global holders before the first updateContent reads them, and onResume re-runs
 * updateContent. The binding field is set in onCreateView and cleared in onDestroyView, so the
 * binding!! calls hold only between those two callbacks.
 */
package com.privifen.eyemagnifier.ui.today

import app.ralderia.DrugAccountStore
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.google.android.material.card.MaterialCardView
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.FragmentTodayHomeBinding
import com.privifen.eyemagnifier.databinding.ItemTodayShortcutBinding
import com.privifen.eyemagnifier.databinding.ViewTabPromoCardBinding
import com.tencent.mmkv.MMKV
import java.util.Calendar
import java.util.Locale
import callbacks.Callback
import m1.ClickHandler
import o1.CardClickListener
import o1.ShortcutClickListener
import y3.splitLines
import y3.truncate
import storage.AppGlobals

class TodayHomeFragment : Fragment() {

    /**
     * Non-null only from onCreateView until onDestroyView; any access outside that window throws
     * from binding!!.
     */
    private var binding: FragmentTodayHomeBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_today_home, container, false)
        // Look up every required child; the first missing one is reported below.
        var id = R.id.btn_accounts
        run missing@{
            val btnAccounts = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.btn_records
            val btnRecords = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.btn_record_detail
            val btnRecordDetail = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.btn_header_action
            val btnHeaderAction = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.card_latest_record
            // The latest-record card is checked for presence but not kept, since the binding
            // constructor takes no argument for it.
            ViewBindings.findChildViewById<MaterialCardView>(view, id) ?: return@missing
            id = R.id.card_summary
            val cardSummary = ViewBindings.findChildViewById<MaterialCardView>(view, id) ?: return@missing
            id = R.id.promo_card
            val promoCard = ViewTabPromoCardBinding.bind(
                ViewBindings.findChildViewById<View>(view, id) ?: return@missing
            )
            id = R.id.shortcut_compass
            val shortcutCompass = ItemTodayShortcutBinding.bind(
                ViewBindings.findChildViewById<View>(view, id) ?: return@missing
            )
            id = R.id.shortcut_drug
            val shortcutDrug = ItemTodayShortcutBinding.bind(
                ViewBindings.findChildViewById<View>(view, id) ?: return@missing
            )
            id = R.id.shortcut_calc
            val shortcutCalc = ItemTodayShortcutBinding.bind(
                ViewBindings.findChildViewById<View>(view, id) ?: return@missing
            )
            id = R.id.shortcut_eye
            val shortcutEye = ItemTodayShortcutBinding.bind(
                ViewBindings.findChildViewById<View>(view, id) ?: return@missing
            )
            id = R.id.tv_drug_summary
            val tvDrugSummary = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.tv_latest_record
            val tvLatestRecord = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.tv_account_name
            val tvAccountName = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.tv_month_total
            val tvMonthTotal = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.tv_eye_rest_summary
            val tvEyeRestSummary = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            // The cast requires the layout's root to be a FrameLayout, otherwise it throws
            // ClassCastException.
            val root = view as FrameLayout
            binding = FragmentTodayHomeBinding(
                root, btnAccounts, btnRecords, btnRecordDetail, btnHeaderAction, cardSummary,
                promoCard, shortcutCompass, shortcutDrug, shortcutCalc, shortcutEye,
                tvDrugSummary, tvLatestRecord, tvAccountName, tvMonthTotal, tvEyeRestSummary
            )
            return root
        }
        // Reached only when a lookup above returned null, because the success path returns root
        // from inside the block.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three stores are assigned here, before updateContent at the end of this method,
        // which reads DrugAccountStore and AppGlobals.
        MMKV.initialize(requireContext())
        DrugAccountStore.store = MMKV.mmkvWithID("drug_account_storage")
        MMKV.initialize(requireContext())
        AppGlobals.raldeRiaStorage = MMKV.mmkvWithID("drug_record_storage")
        MMKV.initialize(requireContext())
        AppGlobals.eyeRestStorage = MMKV.mmkvWithID("eye_rest_storage")

        // onCreateView has already set binding, because it runs before onViewCreated.
        val b = binding!!
        // Each promo child is looked up with a nullable result, so a missing child leaves that
        // element unchanged instead of throwing.
        b.promoCard.root.findViewById<ImageView?>(R.id.iv_tab_promo_illustration)?.setImageResource(R.drawable.mascot_eye_hero)
        b.promoCard.root.findViewById<TextView?>(R.id.tv_tab_promo_title)?.setText(R.string.app_name)
        b.promoCard.root.findViewById<TextView?>(R.id.tv_tab_promo_subtitle)?.setText(R.string.today_home_slogan)

        // All five listeners take this fragment and differ only by the index they are given.
        b.btnHeaderAction.setOnClickListener(CardClickListener(this, 0))
        b.btnRecords.setOnClickListener(CardClickListener(this, 1))
        b.btnAccounts.setOnClickListener(CardClickListener(this, 2))
        b.btnRecordDetail.setOnClickListener(CardClickListener(this, 3))
        b.cardSummary.setOnClickListener(CardClickListener(this, 4))

        // The order of these calls fixes which index goes to which shortcut card; for example, the
        // drug card gets 0 and the compass card gets 3.
        bindCard(b.shortcutDrug.root, R.drawable.ic_today_card_drug, R.string.today_home_card_drug, R.string.today_home_card_drug_hint, ShortcutClickListener(this, 0))
        bindCard(b.shortcutEye.root, R.drawable.ic_today_card_eye, R.string.today_home_card_eye, R.string.today_home_card_eye_hint, ShortcutClickListener(this, 1))
        bindCard(b.shortcutCalc.root, R.drawable.ic_today_card_calc, R.string.today_home_card_calc, R.string.today_home_card_calc_hint, ShortcutClickListener(this, 2))
        bindCard(b.shortcutCompass.root, R.drawable.ic_today_card_compass, R.string.today_home_card_compass, R.string.today_home_card_compass_hint, ShortcutClickListener(this, 3))

        updateContent()
    }

    override fun onResume() {
        super.onResume()
        // The same refresh as in onViewCreated runs again each time the fragment resumes, so store
        // changes made elsewhere are re-read.
        updateContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun updateContent() {
        // Only the first stored account is shown, and an empty list yields null, which falls back
        // to the empty-account string.
        val account = DrugAccountStore.loadAll().firstOrNull()
        val b = binding!!

        b.tvAccountName.text = account?.name ?: getString(R.string.today_home_account_empty)

        val latest = AppGlobals.loadDrugRecords().firstOrNull()
        if (latest != null) {
            val content = latest.text
            // A record text "Aspirin 100mg\nmorning" gives the first line "Aspirin 100mg" with a
            // limit of 80; if splitLines returns no lines, the whole text goes to truncate
            // instead.
            val firstLine = splitLines(content).firstOrNull()
            val display = if (firstLine != null) truncate(80, firstLine) else truncate(80, content)
            b.tvLatestRecord.text = display
            // The detail button is visible only while a latest record exists and is removed from
            // layout (GONE) otherwise.
            b.btnRecordDetail.visibility = View.VISIBLE
        } else {
            b.tvLatestRecord.text = getString(R.string.today_home_record_empty)
            b.btnRecordDetail.visibility = View.GONE
        }

        val expiringCount = DrugAccountStore.countExpiringSoon()
        b.tvDrugSummary.text = getString(R.string.today_home_summary_drug, expiringCount)

        val monthTotal = DrugAccountStore.totalThisMonth()
        // For example, 12.5 becomes "¥12.50" with two decimals, though the default locale can
        // change the decimal separator, such as "¥12,50".
        b.tvMonthTotal.text = String.format(Locale.getDefault(), "¥%.2f", monthTotal)

        // Rest count is stored per day under "rest_count_<year>-<month>-<day>".
        val todayCount = AppGlobals.eyeRestStorage?.run {
            val cal = Calendar.getInstance()
            // Calendar.MONTH is zero-based, so month index 2 becomes 3, and neither month nor day
            // is zero-padded, giving keys ending in "-3-5".
            val key = "rest_count_${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH) + 1}-${cal.get(Calendar.DAY_OF_MONTH)}"
            // decodeInt returns 0 for a day with no stored key, and the elvis after the block
            // gives 0 when eyeRestStorage is null.
            this.decodeInt(key, 0)
        } ?: 0
        b.tvEyeRestSummary.text = getString(R.string.today_home_summary_eye, todayCount)
    }

    companion object {
        /**
         * Fills a shortcut card's icon, title and subtitle, skipping any child not found. It then
         * sets the card's click listener to a ClickHandler built from 1 and the given callback.
         */
        private fun bindCard(
            root: View, iconRes: Int, titleRes: Int, subtitleRes: Int, onClick: Callback
        ) {
            root.findViewById<ImageView?>(R.id.iv_today_card_icon)?.setImageResource(iconRes)
            root.findViewById<TextView?>(R.id.tv_today_card_title)?.setText(titleRes)
            root.findViewById<TextView?>(R.id.tv_today_card_subtitle)?.setText(subtitleRes)
            root.setOnClickListener(ClickHandler(1, onClick))
        }
    }
}
