/*
 * Runs a per-record action for DrugHistoryActivity. Kind 0 copies the record's text to the
 * clipboard. Other kinds ask for confirmation, and the deletion itself is done by
 * RecordDialogClickListener.
 */
package lannelix.actions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.ralderia.DrugHistoryActivity
import records.DrugRecord

class RecordActionFunction(@JvmField val activity: DrugHistoryActivity, @JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        val ctx = activity
        // The item must be a DrugRecord; null or any other type fails this cast.
        val target = item as DrugRecord
        return when (kind) {
            0 -> {
                val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("OCR Text", target.text)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(ctx, R.string.history_copied, Toast.LENGTH_SHORT).show()
            }

            else -> {
                // Only the positive button deletes. Cancel passes no listener, so it just closes
                // the dialog. Both branches return Unit.
                AlertDialog.Builder(ctx)
                    .setTitle("删除记录")
                    .setMessage("确定要删除这条记录吗？")
                    .setPositiveButton("删除", RecordDialogClickListener(0, target, ctx))
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show()
                Unit
            }
        }
    }
}
