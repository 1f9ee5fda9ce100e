/*
 * Each profile row gets its own listener with a fixed kind, and a tap does one of three things: it
 * pushes a destination on the fragment's NavController, starts an activity, or opens a dialog. The
 * account row chooses between login and logout by the user_token stored in AppGlobals.mmkv. Login
 * is started through the fragment's activityLauncher, so its result comes back to the fragment.
 * The logout confirmation goes to DialogActionListener with kind 3.
 */
package actions

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.login.LoginActivity
import com.privifen.eyemagnifier.ui.more.MoreFragment
import com.privifen.eyemagnifier.ui.privacy.PrivacyPermissionActivity
import com.privifen.eyemagnifier.ui.ralderia.DrugHistoryActivity
import com.privifen.eyemagnifier.ui.webview.WebViewActivity
import lannelix.actions.DialogActionListener
import storage.AppGlobals

/**
 * The profile's items. kind 0, the account card, signs a guest in and offers a signed-in user
 * logout; 1 the drug-expense book, 2 eye rest, 3 the reading history, 4 the permissions screen,
 * 5 sharing, 6 the privacy policy, anything else the font-size presets.
 */
class MoreItemClickListener(private val fragment: MoreFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // the tap arrives, so every branch needs an attached fragment.
        val ctx = fragment.requireContext()
        when (kind) {
            // isNullOrEmpty treats a missing token and an empty stored token alike, so both open
            // the login screen.
            0 -> if (AppGlobals.mmkv.decodeString("user_token").isNullOrEmpty()) {
                fragment.activityLauncher.launch(Intent(ctx, LoginActivity::class.java))
            } else {
                AlertDialog.Builder(ctx)
                    .setTitle(R.string.logout_title)
                    .setMessage(R.string.logout_message)
                    .setPositiveButton(R.string.ok, DialogActionListener(fragment, 3))
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show()
            }
            1 -> fragment.findNavController().navigate(R.id.navigation_life_account)
            2 -> fragment.findNavController().navigate(R.id.navigation_eye_rest)
            3 -> fragment.startActivity(Intent(ctx, DrugHistoryActivity::class.java))
            4 -> fragment.startActivity(Intent(ctx, PrivacyPermissionActivity::class.java))
            // The chooser gets a null title, so no custom title is set, and the text is sent as
            // text/plain.
            5 -> fragment.startActivity(Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.share_text)), null))
            6 -> fragment.startActivity(Intent(ctx, WebViewActivity::class.java)
                .putExtra("extra_title", ctx.getString(R.string.privacy_policy_link))
                .putExtra("extra_url", ctx.getString(R.string.privacy_policy_url)))
            else -> fragment.findNavController().navigate(R.id.navigation_font_scale)
        }
    }
}
