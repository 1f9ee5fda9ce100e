/*
 * A click listener whose behavior is chosen by kind. For kind 2 it opens WebViewActivity, passing
 * the privacy-policy title and URL strings as extras.
 */
package listeners

import android.app.Activity
import android.content.Intent
import android.view.View
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.webview.WebViewActivity

/**
 * kind 2 opens the privacy policy in the app's web page.
 */
class ItemClickListener(private val kind: Int, private val view: View, private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any other kind ignores the click.
        if (kind == 2) {
            activity.startActivity(
                Intent(activity, WebViewActivity::class.java)
                    .putExtra("extra_title", activity.getString(R.string.privacy_policy_link))
                    .putExtra("extra_url", activity.getString(R.string.privacy_policy_url))
            )
        }
    }
}
