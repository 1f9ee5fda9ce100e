/*
 * Shows the stored drug expense records with an all-time total and the value of totalThisMonth.
 * onViewCreated opens the MMKV store into DrugAccountStore, fills the promo card, wires the
 * adapter and buttons, and then calls refreshSummary. refreshSummary reloads every record, writes
 * both totals and switches between the list and the empty text. onResume runs it again, and once
 * more as a posted call when the shared pendingRefresh flag is set. The binding exists only
 * between onCreateView and onDestroyView.
 */
package com.privifen.eyemagnifier.ui.lifeaccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.DialogAddRaldeRiaBinding
import com.privifen.eyemagnifier.databinding.FragmentLifeAccountBinding
import com.tencent.mmkv.MMKV
import app.serialization.DispatchFunction1
import app.ui.listener.ClickActionListener
import app.ralderia.DrugAccountStore
import java.util.Locale

class LifeAccountFragment : Fragment() {

    companion object {
        /**
         * Lives in the companion, so any code can set it while this screen is away; the next
         * onResume reads it.
         */
        var pendingRefresh = false
    }

    /**
     * Nulled in onDestroyView, so every binding!! here requires a live view.
     */
    private var binding: FragmentLifeAccountBinding? = null
    /**
     * Assigned in onViewCreated; refreshSummary fails if it is called before then.
     */
    private lateinit var adapter: DrugAccountAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentLifeAccountBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // MMKV must be initialised before mmkvWithID, and the store must be set before
        // refreshSummary at the end reads it.
        MMKV.initialize(requireContext())
        DrugAccountStore.store = MMKV.mmkvWithID("drug_account_storage")

        // Promo card icon, title and description
        val promoRoot = binding!!.promoCard.root
        promoRoot.findViewById<ImageView>(R.id.iv_tab_promo_illustration)?.setImageResource(R.drawable.mascot_ledger)
        promoRoot.findViewById<TextView>(R.id.tv_tab_promo_title)?.setText(R.string.life_account_promo_title)
        promoRoot.findViewById<TextView>(R.id.tv_tab_promo_subtitle)?.setText(R.string.life_account_promo_subtitle)

        // Setup RecyclerView
        adapter = DrugAccountAdapter { DispatchFunction1(this, 9)(it) }
        binding!!.rvDrugRecords.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvDrugRecords.adapter = adapter

        // FAB
        binding!!.btnAddDrug.setOnClickListener { showAddDialog() }

        binding!!.btnImportData.setOnClickListener { }

        refreshSummary()
    }

    override fun onResume() {
        super.onResume()
        refreshSummary()
        // The flag is cleared before posting, so each setting yields one extra refresh, run after
        // the current main-thread work.
        if (pendingRefresh) {
            pendingRefresh = false
            binding!!.btnAddDrug.post { refreshSummary() }
        }
    }

    /**
     * Public, but needs a live view and an assigned adapter, because it writes straight through
     * binding!! and adapter.
     */
    fun refreshSummary() {
        val allRecords = DrugAccountStore.loadAll()
        val totalAll = DrugAccountStore.loadAll().sumOf { it.amount }
        val monthTotal = DrugAccountStore.totalThisMonth()
        binding!!.tvTotalValue.text = String.format(Locale.getDefault(), "¥%.2f", totalAll)
        binding!!.tvMonthValue.text = String.format(Locale.getDefault(), "¥%.2f", monthTotal)
        adapter.submitList(allRecords)

        // Show/hide empty state
        if (allRecords.isEmpty()) {
            binding!!.tvEmpty.visibility = View.VISIBLE
            binding!!.rvDrugRecords.visibility = View.GONE
        } else {
            binding!!.tvEmpty.visibility = View.GONE
            binding!!.rvDrugRecords.visibility = View.VISIBLE
        }
    }

    private fun showAddDialog() {
        val dialog = android.app.Dialog(requireContext())
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        val dialogBinding = DialogAddRaldeRiaBinding.inflate(layoutInflater)

        dialog.setContentView(dialogBinding.root)
        val screenWidth = resources.displayMetrics.widthPixels
        // The dialog takes 92 percent of the screen width, truncated: a 1080-pixel screen gives
        // 993.
        val dialogWidth = (screenWidth * 0.92f).toInt()
        dialog.window?.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        // A transparent window background leaves only the layout's own background visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        // The add-record handler with its checks: name, then a positive amount.
        dialogBinding.btnSave.setOnClickListener(ClickActionListener(dialogBinding, this, dialog, 1))

        dialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references once the view is gone, while the fragment instance itself may
        // live on.
        binding = null
    }
}
