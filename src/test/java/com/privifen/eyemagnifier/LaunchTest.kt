/*
 * Checks the splash screen's start-up paths under Robolectric: a first run through the privacy
 * dialog and onboarding, refusing the dialog, the policy link, a repeat run with countdown and
 * skip, and the web page screen. Progress is read from the preferences file the app writes and
 * from the intents activities recorded, since Robolectric records starts without launching
 * anything. Each next screen is built from the recorded intent, and time moves only when tick
 * advances the main looper's clock.
 */
package com.privifen.eyemagnifier

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.privifen.eyemagnifier.ui.login.SplashActivity
import com.privifen.eyemagnifier.ui.onboarding.OnboardingActivity
import com.privifen.eyemagnifier.ui.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    /**
     * Robolectric gives each test a fresh application, so these preferences start empty unless a
     * test writes them.
     */
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)

    private fun tick(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Looks in the latest dialog, which is the privacy dialog of the splash built last.
     */
    private fun privacyButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    @Test
    fun firstRunAgreeGoesThroughOnboardingAndCountdownToMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        privacyButton(R.id.btnAgree).performClick()
        assertTrue(prefs.getBoolean("privacy_agreement_agreed", false))
        // Popping the for-result start checks that onboarding was requested and keeps its intent
        // for handing the result back.
        val onboardingIntent = shadowOf(splash).nextStartedActivityForResult.intent
        assertEquals(OnboardingActivity::class.java.name, onboardingIntent.component?.className)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get()
        onboarding.findViewById<TextView>(R.id.btnStart).performClick()
        assertTrue(onboarding.isFinishing)
        assertTrue(prefs.getBoolean("feature_onboarding_completed", false))
        // Robolectric returns no results on its own, so RESULT_OK is delivered by hand; the
        // countdown must then show 3.
        shadowOf(splash).receiveResult(onboardingIntent, Activity.RESULT_OK, null)

        assertEquals("3", splash.findViewById<TextView>(R.id.tvCountdown).text.toString())
        // Three simulated seconds end the countdown, after which the splash starts the main screen
        // and finishes.
        tick(3)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeAndExitCloseTheApp() {
        // Both buttons must end the app alike: the splash finishes, the agreement flag stays
        // false, nothing is started.
        for (button in listOf(R.id.btnDisagree, R.id.btnExit)) {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            privacyButton(button).performClick()
            assertTrue(splash.isFinishing)
            assertFalse(prefs.getBoolean("privacy_agreement_agreed", false))
            assertNull(shadowOf(splash).nextStartedActivity)
        }
    }

    @Test
    fun privacyLinkOpensThePolicyPage() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        privacyButton(R.id.tvPrivacy).performClick()
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        assertEquals(splash.getString(R.string.privacy_policy_url), intent.getStringExtra("extra_url"))
    }

    @Test
    fun secondRunCountsDownAndSkipOpensMainOnce() {
        // commit writes at once, so the splash built next sees both flags and shows no dialog.
        prefs.edit().putBoolean("privacy_agreement_agreed", true)
            .putBoolean("feature_onboarding_completed", true).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        // One second takes the countdown from 3 to 2.
        tick(1)
        assertEquals("2", splash.findViewById<TextView>(R.id.tvCountdown).text.toString())

        splash.findViewById<TextView>(R.id.tvSkip).performClick()
        // The double skip plus the countdown running out must still start the main screen once;
        // nextStartedActivity removes what it returns, so the second call's null proves a single
        // start.
        splash.findViewById<TextView>(R.id.tvSkip).performClick()
        tick(3)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun webPageShowsTitleAndOpensInBrowser() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("extra_title", "隐私政策").putExtra("extra_url", "https://example.org/privacy")
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("隐私政策", web.binding.tvTitle.text.toString())
        assertEquals("https://example.org/privacy", shadowOf(web.binding.web).lastLoadedUrl)

        web.binding.btnOpenInBrowser.performClick()
        val browser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.org/privacy", browser.dataString)

        web.binding.btnBack.performClick()
        assertTrue(web.isFinishing)
    }
}
