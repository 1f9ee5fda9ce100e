/*
 * Walks the app through a full first run under Robolectric and records each screen instead of
 * asserting. Robolectric records started activities without launching them, so each next screen is
 * built by hand from the intent the previous one recorded. save renders the current window to a
 * PNG and writes its visible text beside it, numbered in visiting order. Both servers are stopped
 * in finally even if a step throws.
 */
package com.privifen.eyemagnifier

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privifen.eyemagnifier.core.network.NetworkClient
import com.privifen.eyemagnifier.data.api.AuthApiClient
import com.privifen.eyemagnifier.ui.login.SplashActivity
import com.privifen.eyemagnifier.ui.onboarding.OnboardingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import servers.SignInServer
import servers.WeatherServer
import java.io.File
import java.net.URI
import java.time.Duration

/**
 * The start (README): runs the app from its launcher with the stand-in servers up, through the
 * first-run launch to the main screen and every tab, and writes a PNG and the visible text of each
 * screen to target/start. Run by `mvn test -Pstart`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStart {

    /**
     * Created when the test instance is built, so the directory exists before the first save.
     */
    private val out = File("target/start").apply { mkdirs() }
    /**
     * Incremented before use, so the first pair is named 01-privacy.
     */
    private var shot = 0

    /**
     * The default 0 runs only tasks already due without moving the clock.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Depth-first; a hidden view drops its whole subtree, and buttons count because they are
     * TextViews.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun save(name: String, root: View) {
        // Measured and laid out again at the current size so the drawing shows the latest state;
        // at w360dp-h720dp-xhdpi a full-screen window is 720×1440 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.width, root.height)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val base = "%02d-%s".format(++shot, name)
        File(out, "$base.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(out, "$base.txt").writeText(texts(root).joinToString("\n") + "\n")
        println("start: $base: " + texts(root).joinToString(" | "))
    }

    private fun save(name: String, activity: Activity) = save(name, activity.window.decorView)

    /** Lets the servers answer while the main looper runs. */
    private fun settle() = repeat(40) { idle(); Thread.sleep(25) }

    @Test
    fun start() {
        // Ports come from the app's own client base URLs, so its requests reach these servers.
        val signIn = SignInServer(URI(AuthApiClient.baseUrl).port).start()
        val weather = WeatherServer(URI(NetworkClient.baseUrl).port).start()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val privacy = ShadowDialog.getLatestDialog()
            save("privacy", privacy.window!!.decorView)
            privacy.findViewById<View>(R.id.btnAgree).performClick()

            // Onboarding was started for a result; its intent is kept so RESULT_OK can be handed
            // back below.
            val onboardingIntent = shadowOf(splash).nextStartedActivityForResult.intent
            val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get()
            save("onboarding", onboarding)
            onboarding.findViewById<View>(R.id.btnStart).performClick()
            shadowOf(splash).receiveResult(onboardingIntent, Activity.RESULT_OK, null)
            save("countdown", splash)
            // Three simulated seconds run the countdown out, after which the splash has started
            // the main activity.
            idle(3)

            val mainIntent = shadowOf(splash).nextStartedActivity
            val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
            for ((tab, name) in listOf(R.id.navigation_today to "today", R.id.navigation_toolbox to "toolbox",
                R.id.navigation_weather to "weather", R.id.navigation_profile to "profile")) {
                main.findViewById<View>(tab).performClick()
                // Tabs may load from the servers on other threads, so the looper is pumped in real
                // time for about one second (40 × 25 ms) before the capture.
                settle()
                save(name, main)
            }
        } finally {
            signIn.stop()
            weather.stop()
        }
    }
}
