/*
 * Builds the profile or "more" screen: the user's nickname and masked phone, today's rest count
 * and this month's total, plus one click listener per menu item. onViewCreated opens the MMKV
 * stores that DrugAccountStore and AppGlobals.eyeRestStorage read, so it has to run before
 * onResume uses them. The profile text is refreshed on every resume and again whenever an activity
 * started through activityLauncher returns RESULT_OK. The binding exists only between onCreateView
 * and onDestroyView, and every binding!! access depends on being called inside that window.
 */
package com.privifen.eyemagnifier.ui.more

import actions.MoreItemClickListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.FragmentProfileV2Binding
import com.tencent.mmkv.MMKV
import app.ralderia.DrugAccountStore
import storage.AppGlobals
import java.util.Calendar
import java.util.Locale

class MoreFragment : Fragment() {

    /**
     * Set to null in onDestroyView so the fragment does not keep the old view tree alive while the
     * fragment itself outlives its view.
     */
    var binding: FragmentProfileV2Binding? = null

    /**
     * Registered at construction, as registerForActivityResult requires; only a RESULT_OK result
     * refreshes the nickname and subtitle.
     */
    val activityLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            updateProfileInfo()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentProfileV2Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val versionName = "1.0.0"
        binding!!.versionText.text = getString(R.string.profile_version, versionName)
        MMKV.initialize(requireContext())
        // Each mmkvWithID call opens a separate named store, and these two assignments are what
        // onResume later reads for the count and the monthly total.
        DrugAccountStore.store = MMKV.mmkvWithID("drug_account_storage")
        MMKV.initialize(requireContext())
        AppGlobals.eyeRestStorage = MMKV.mmkvWithID("eye_rest_storage")
        // Every item gets the same listener class, told apart only by the index from 0 to 7 passed
        // along with this fragment.
        binding!!.ledgerCard.setOnClickListener(MoreItemClickListener(this, 0))
        binding!!.drugManageItem.setOnClickListener(MoreItemClickListener(this, 1))
        binding!!.targetSetItem.setOnClickListener(MoreItemClickListener(this, 2))
        binding!!.subscriptionItem.setOnClickListener(MoreItemClickListener(this, 3))
        binding!!.settingsItem.setOnClickListener(MoreItemClickListener(this, 4))
        binding!!.shareItem.setOnClickListener(MoreItemClickListener(this, 5))
        binding!!.privacyItem.setOnClickListener(MoreItemClickListener(this, 6))
        binding!!.recommendItem.setOnClickListener(MoreItemClickListener(this, 7))
    }

    override fun onResume() {
        super.onResume()
        updateProfileInfo()
        val eyePref = AppGlobals.eyeRestStorage
        var todayCount = 0
        // If the rest store was never set, the count shown stays 0.
        if (eyePref != null) {
            val today = Calendar.getInstance()
            // Calendar.MONTH counts from 0, hence the +1. Neither month nor day is zero-padded, so
            // a stored count is found only if its key was written in the same unpadded
            // year-month-day form.
            val todayDate = today.get(Calendar.YEAR).toString() + "-" +
                (today.get(Calendar.MONTH) + 1).toString() + "-" +
                today.get(Calendar.DAY_OF_MONTH).toString()
            todayCount = eyePref.decodeInt("rest_count_".plus(todayDate), 0)
        }
        // Two decimals in the device locale, so some locales show a comma as the decimal
        // separator.
        val todayAmount = String.format(Locale.getDefault(), "%.2f", DrugAccountStore.totalThisMonth())
        // The summary has its own line, under the subtitle that updateProfileInfo set just above.
        binding!!.ledgerSummaryText.text = getString(R.string.profile_ledger_summary, todayCount, todayAmount)
    }

    fun updateProfileInfo() {
        val token = AppGlobals.mmkv.decodeString("user_token")
        // A null or empty token counts as signed out and takes the guest branch.
        if (!token.isNullOrEmpty()) {
            var nickname = AppGlobals.mmkv.decodeString("user_nickname")
            val phone = AppGlobals.mmkv.decodeString("user_phone")
            if (nickname.isNullOrEmpty()) {
                nickname = getString(R.string.more_nickname_default)
            }
            binding!!.nicknameText.text = nickname
            // Mask the middle digits of a full-length phone number
            val displayPhone = if (phone != null && phone.length >= 11) {
                phone.substring(0, 3).plus("****").plus(phone.substring(7))
            } else {
                phone ?: ""
            }
            binding!!.subtitleText.text = displayPhone
        } else {
            val guestName = getString(R.string.more_nickname_guest)
            binding!!.nicknameText.text = guestName
            binding!!.subtitleText.text = getString(R.string.more_login_hint_sub)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
