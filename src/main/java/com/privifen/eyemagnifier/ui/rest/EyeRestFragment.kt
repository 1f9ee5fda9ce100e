package com.privifen.eyemagnifier.ui.rest

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.FragmentEyeRestBinding
import com.tencent.mmkv.MMKV
import java.util.Calendar
import storage.AppGlobals

class EyeRestFragment : Fragment() {

    /**
     * Nullable and cleared in onDestroyView so the fragment doesn't hold the view after it is
     * gone. The !! uses are valid only between onCreateView and onDestroyView.
     */
    private var binding: FragmentEyeRestBinding? = null
    private var countDownTimer: CountDownTimer? = null
    private val restSeconds = 20

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEyeRestBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        
        // Initialize MMKV
        MMKV.initialize(context)
        // MMKV must be initialized before mmkvWithID. This runs on every view creation and
        // replaces AppGlobals.eyeRestStorage each time.
        AppGlobals.eyeRestStorage = MMKV.mmkvWithID("eye_rest_storage")

        // Initialize promo card
        binding!!.let { b ->
            val promoCard = b.promoCard.root
            promoCard.findViewById<android.widget.ImageView>(R.id.iv_tab_promo_illustration)?.setImageResource(R.drawable.mascot_rest)
            promoCard.findViewById<android.widget.TextView>(R.id.tv_tab_promo_title)?.setText(R.string.eye_rest_promo_title)
            promoCard.findViewById<android.widget.TextView>(R.id.tv_tab_promo_subtitle)?.setText(R.string.eye_rest_promo_subtitle)
            
            // Initialize rest section
            // Set initial progress
            b.progressBar.max = restSeconds
            // The bar starts full, with max and progress both at restSeconds (20).
            b.progressBar.progress = restSeconds
            b.secondsText.text = restSeconds.toString()

            // Today's rest count, stored under a per-day key
            val mmkv = AppGlobals.eyeRestStorage
            var todayRestCount = 0
            if (mmkv != null) {
                val calendar = Calendar.getInstance()
                // Calendar months are zero-based, hence the +1. Month and day are not zero-padded.
                // This key format must stay identical to the one in getTodayRestCount, or the two
                // read different entries.
                val today = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)}"
                todayRestCount = mmkv.decodeInt("rest_count_$today", 0)
            }
            b.countText.text = getString(R.string.eye_rest_today_count, todayRestCount)
            
            // Set click listener
            b.restButton.setOnClickListener {
                startRest()
            }
        }
    }

    private fun getTodayRestCount(): Int {
        // Returns 0 if storage was never set up.
        val mmkv = AppGlobals.eyeRestStorage ?: return 0
        val calendar = Calendar.getInstance()
        val today = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)}"
        return mmkv.decodeInt("rest_count_$today", 0)
    }

    private fun startRest() {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(restSeconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounded up, so the first tick shows 20 and the last 1.
                val seconds = ((millisUntilFinished + 999) / 1000).toInt()
                binding?.progressBar?.progress = seconds
                binding?.secondsText?.text = seconds.toString()
            }

            override fun onFinish() {
                val calendar = Calendar.getInstance()
                val today = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)}"
                AppGlobals.eyeRestStorage?.encode("rest_count_$today", getTodayRestCount() + 1)
                binding?.let {
                    it.progressBar.progress = 0
                    it.secondsText.text = "0"
                    it.countText.text = getString(R.string.eye_rest_today_count, getTodayRestCount())
                }
            }
        }.start()
    }

    override fun onDestroyView() {
        // The timer is cancelled before the binding is cleared, so no later tick reaches a
        // released view.
        countDownTimer?.cancel()
        super.onDestroyView()
        binding = null
    }
}
