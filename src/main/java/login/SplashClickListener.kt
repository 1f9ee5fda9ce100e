/*
 * Reads and writes SplashActivity's fields directly, so the splash must expose privacyAgreed,
 * privacyDialog, navigatedToMain and countdownTimer.
 */
package login

import android.content.Context
import android.content.Intent
import android.view.View
import com.privifen.eyemagnifier.MainActivity
import com.privifen.eyemagnifier.ui.login.SplashActivity

/**
 * kind 0 exits and 1 disagrees: both close the app. 2 agrees, remembers it and goes on to the
 * onboarding check. 3 skips the countdown and opens the main screen once.
 */
class SplashClickListener(private val activity: SplashActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0, 1 -> activity.finish()

            2 -> {
                // Stored in zoomhelper_prefs so the agreement survives restarts.
                activity.getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE).edit()
                    .putBoolean("privacy_agreement_agreed", true).apply()
                activity.privacyAgreed = true
                // The dialog may be null, and dismiss is skipped then.
                activity.privacyDialog?.dismiss()
                activity.checkOnboarding()
            }

            else -> {
                // Guards against opening MainActivity twice, for example on two quick taps.
                if (activity.navigatedToMain) return
                activity.navigatedToMain = true
                // The countdown is cancelled before leaving.
                activity.countdownTimer.cancel()
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
        }
    }
}
