/*
 * Handles a dialog button click and picks the action by kind, casting target to the screen that
 * action needs. Kind 0 empties the stored drug records. Kinds 1 and 2 open the system
 * write-settings permission page, from an activity or from a fragment. Any other kind logs the
 * user out. Each branch then refreshes or notifies its screen, so target must match the kind or
 * the cast fails.
 */
package lannelix.actions

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.ralderia.DrugHistoryActivity
import com.privifen.eyemagnifier.ui.fontscale.FontScaleActivity
import com.privifen.eyemagnifier.ui.fontscale.FontScaleFragment
import com.privifen.eyemagnifier.ui.more.MoreFragment
import storage.AppGlobals

class DialogActionListener(@JvmField val target: Any, @JvmField val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                // If raldeRiaStorage is null the call is skipped, but the list is still refreshed.
                AppGlobals.raldeRiaStorage?.encode("drug_records", "[]")
                (target as DrugHistoryActivity).refreshRecords()
            }

            1 -> {
                val ctx = target as FontScaleActivity
                // The package: URI points the write-settings page at this app's own package.
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:${ctx.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    ctx.settingsLauncher.launch(intent)
                } catch (e: Exception) {
                    Toast.makeText(ctx, e.message ?: "无法跳转授权页", Toast.LENGTH_SHORT).show()
                }
            }

            2 -> {
                val frag = target as FontScaleFragment
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:${frag.requireContext().packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    frag.settingsLauncher.launch(intent)
                } catch (e: Exception) {
                    Toast.makeText(frag.requireContext(), e.message ?: "无法跳转授权页", Toast.LENGTH_SHORT).show()
                }
            }

            else -> {
                val ctx = target as MoreFragment
                // Clear the stored login data
                AppGlobals.mmkv.removeValueForKey("user_token")
                // These values are overwritten rather than removed, so later reads find 0 or empty
                // strings instead of missing keys.
                AppGlobals.mmkv.encode("user_id", 0)
                AppGlobals.mmkv.encode("user_phone", "")
                AppGlobals.mmkv.encode("user_nickname", "")
                AppGlobals.mmkv.encode("user_avatar", "")
                ctx.updateProfileInfo()
                Toast.makeText(ctx.requireContext(), R.string.logout_success, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
