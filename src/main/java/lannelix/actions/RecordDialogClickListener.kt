/*
 * Carries out a confirmed deletion. Kind 0 removes a DrugRecord from AppGlobals storage and
 * refreshes DrugHistoryActivity. Other kinds remove a DrugAccountRecord from DrugAccountStore and
 * refresh LifeAccountFragment.
 */
package lannelix.actions

import android.content.DialogInterface
import android.widget.Toast
import app.ralderia.DrugAccountRecord
import app.ralderia.DrugAccountStore
import com.privifen.eyemagnifier.ui.ralderia.DrugHistoryActivity
import com.privifen.eyemagnifier.ui.lifeaccount.LifeAccountFragment
import records.DrugRecord
import storage.AppGlobals

/**
 * target and store are cast according to kind, so they must be the record type and the screen that
 * kind expects.
 */
class RecordDialogClickListener(@JvmField val kind: Int, @JvmField val target: Any, @JvmField val store: Any) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val drugRecord = target as DrugRecord
                val list = AppGlobals.loadDrugRecords().toMutableList()
                // Records are matched by id, so every entry that shares the id is dropped. With no
                // match, the unchanged list is still saved.
                list.removeAll { it.id == drugRecord.id }
                AppGlobals.saveDrugRecords(list)
                (store as DrugHistoryActivity).refreshRecords()
            }

            else -> {
                val record = target as DrugAccountRecord
                val list = DrugAccountStore.loadAll().toMutableList()
                list.removeAll { it.id == record.id }
                DrugAccountStore.saveAll(list)
                val fragment = store as LifeAccountFragment
                fragment.refreshSummary()
                Toast.makeText(fragment.requireContext(), "删除成功", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
