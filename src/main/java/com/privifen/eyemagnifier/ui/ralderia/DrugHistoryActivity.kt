/*
 * Lists the stored drug records from the MMKV-backed AppGlobals store in a RecyclerView. Row
 * actions and the clear-all confirmation are delegated to listener classes.
 */
package com.privifen.eyemagnifier.ui.ralderia

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.ActivityDrugHistoryBinding
import com.privifen.eyemagnifier.ui.adapter.DrugHistoryAdapter
import com.tencent.mmkv.MMKV
import lannelix.actions.DialogActionListener
import lannelix.actions.RecordActionFunction
import storage.AppGlobals

/**
 * The recognised drug lists, newest first: copy one, delete one after confirming, or clear all.
 */
class DrugHistoryActivity : AppCompatActivity() {

    lateinit var binding: ActivityDrugHistoryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDrugHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The store must be open before the first load, because loadDrugRecords returns an empty
        // list while raldeRiaStorage is null.
        MMKV.initialize(this)
        AppGlobals.raldeRiaStorage = MMKV.mmkvWithID("drug_record_storage")

        binding.btnBack.setOnClickListener { finish() }
        binding.btnClearAll.setOnClickListener {
            // The confirm button is handled by DialogActionListener with kind 0; cancel just
            // closes the dialog.
            AlertDialog.Builder(this)
                .setTitle(R.string.history_clear_title)
                .setMessage(R.string.history_clear_message)
                .setPositiveButton(R.string.ok, DialogActionListener(this, 0))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show()
        }
        binding.rvRecords.layoutManager = LinearLayoutManager(this)
        refreshRecords()
    }

    fun refreshRecords() {
        // A fresh adapter is built on every call from the current stored list.
        // RecordActionFunction kinds 0 and 1 serve as the two per-record actions.
        val records = AppGlobals.loadDrugRecords()
        binding.rvRecords.adapter = DrugHistoryAdapter(
            records, { RecordActionFunction(this, 0)(it) }, { RecordActionFunction(this, 1)(it) }
        )
        // The empty-state text shows only when there are no records.
        binding.tvEmpty.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
    }
}
