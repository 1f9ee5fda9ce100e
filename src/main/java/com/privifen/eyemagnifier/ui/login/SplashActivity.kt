/*
 * On first launch, shows a full-screen privacy dialog that cannot be cancelled. Its buttons are
 * wired to listeners that are told apart by an integer. On later launches it marks privacy as
 * agreed and checks the onboarding flag. It then either starts OnboardingActivity for a result or
 * goes straight to a three-second countdown that opens MainActivity. The boolean fields keep the
 * countdown from starting twice and navigation from happening twice.
 */
package com.privifen.eyemagnifier.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.onboarding.OnboardingActivity
import listeners.ItemClickListener
import login.SplashClickListener

class SplashActivity : AppCompatActivity() {

    var privacyDialog: AlertDialog? = null

    /**
     * onFinish navigates only when this is true. The shown code sets it on the returning-user
     * path.
     */
    var privacyAgreed = false
    var navigatedToMain = false
    var countdownStarted = false

    /**
     * This is registered as a property initializer, because registration must happen before the
     * activity starts. Any result, OK or cancelled, starts the countdown.
     */
    val onboardingLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            startCountdown()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("zoomhelper_prefs", MODE_PRIVATE)
        // show holds the agreed flag. When it is false, including when the key is absent, the
        // dialog is shown.
        val show = prefs.getBoolean("privacy_agreement_agreed", false)

        if (!show) {
            // 首次：显示隐私弹窗，全屏，不可取消、不可返回
            val dialogView = layoutInflater.inflate(R.layout.dialog_privacy, null)
            // setCancelable(false) stops the back key and outside touches from dismissing the
            // dialog.
            privacyDialog = AlertDialog.Builder(this, R.style.Theme_EyeMagnifier_Fullscreen_Dialog)
                .setView(dialogView)
                .setCancelable(false)
                .create()

            dialogView.findViewById<TextView>(R.id.btnExit).setOnClickListener(SplashClickListener(this, 0))
            dialogView.findViewById<TextView>(R.id.tvPrivacy).setOnClickListener(ItemClickListener(2, dialogView, this))
            dialogView.findViewById<TextView>(R.id.btnDisagree).setOnClickListener(SplashClickListener(this, 1))
            dialogView.findViewById<TextView>(R.id.btnAgree).setOnClickListener(SplashClickListener(this, 2))

            privacyDialog?.show()
        } else {
            // 非首次：先检查引导页，之后显示闪屏倒计时再进主页
            privacyAgreed = true
            checkOnboarding()
        }
    }

    fun checkOnboarding() {
        val prefs = getSharedPreferences("zoomhelper_prefs", MODE_PRIVATE)
        if (!prefs.getBoolean("feature_onboarding_completed", false)) {
            onboardingLauncher.launch(Intent(this, OnboardingActivity::class.java))
        } else {
            startCountdown()
        }
    }

    fun startCountdown() {
        // The guard turns repeat calls into no-ops.
        if (countdownStarted) return
        countdownStarted = true
        // The splash layout is set only here. The lateinit views must be bound before the timer
        // starts, because onTick uses tvCountdown.
        setContentView(R.layout.activity_splash)
        tvCountdown = findViewById(R.id.tvCountdown)
        tvSkip = findViewById(R.id.tvSkip)
        tvSkip.setOnClickListener(SplashClickListener(this, 3))
        tvCountdown.text = "3"
        countdownTimer.start()
    }

    lateinit var tvCountdown: TextView

    lateinit var tvSkip: TextView

    /**
     * Runs 3000 ms in total and ticks every 1000 ms.
     */
    val countdownTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // For example, 2999 ms left gives 2 + 1 = 3, and 999 ms left gives 0 + 1 = 1.
            val seconds = (millisUntilFinished / 1000 + 1).toInt()
            tvCountdown.text = "$seconds"
        }

        override fun onFinish() {
            // Does nothing if navigation already happened or privacy was not agreed.
            if (navigatedToMain || !privacyAgreed) return
            navigatedToMain = true
            startActivity(Intent(this@SplashActivity, com.privifen.eyemagnifier.MainActivity::class.java))
            finish()
        }
    }

    override fun onDestroy() {
        // Cancelling stops pending ticks so that onFinish cannot run after destruction. Dismissing
        // the dialog keeps its window from staying attached to the destroyed activity.
        if (countdownStarted) countdownTimer.cancel()
        privacyDialog?.dismiss()
        super.onDestroy()
    }
}
