/*
 * Test helpers: host mounts a fragment in a bare themed activity, and waitFor polls a condition
 * while pumping the main looper.
 */
package com.privifen.eyemagnifier

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shows a fragment in a plain activity with the app's theme, as a screen of its own. */
fun <F : Fragment> host(fragment: F): F {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    // Set before setup so the theme applies by onCreate.
    controller.get().setTheme(R.style.Theme_EyeMagnifier_NoActionBar)
    val activity = controller.setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    shadowOf(Looper.getMainLooper()).idle()
    return fragment
}

/** Lets the main looper run until the condition holds, while work on other threads (a server, a camera) goes on. */
fun waitFor(condition: () -> Boolean) {
    // At most 200 rounds of 25 ms, about five seconds, before failing.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}
