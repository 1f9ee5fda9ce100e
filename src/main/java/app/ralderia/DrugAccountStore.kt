/*
 * Persists the whole drug record list as one JSON array string under a single MMKV key and
 * computes totals over it. Every query reloads and reparses the full list, so results reflect the
 * last saveAll.
 */
package app.ralderia

import com.tencent.mmkv.MMKV
import java.util.ArrayList
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

object DrugAccountStore {

    /**
     * Must be assigned before use; while null, loads return an empty list and saves are skipped.
     */
    var store: MMKV? = null
    private const val KEY = "drug_account_records"

    fun loadAll(): MutableList<DrugAccountRecord> {
        val raw = store?.decodeString(KEY) ?: return mutableListOf()
        // A single malformed entry or array makes the whole load return an empty list rather than
        // partial data.
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length())
                .map { DrugAccountRecord.DrugAccountRecordParser.fromJson(arr.getJSONObject(it)) }
                .toMutableList()
        } catch (_: Exception) { mutableListOf() }
    }

    fun saveAll(list: List<DrugAccountRecord>) {
        val arr = JSONArray().apply {
            list.forEach { r ->
                put(JSONObject().apply {
                    put("id", r.id)
                    put("name", r.name)
                    put("amount", r.amount)
                    put("timestamp", r.timestamp)
                    put("note", r.note)
                    put("category", r.category)
                    put("expiryMillis", r.expiryMillis)
                    put("dailyDoses", r.dailyDoses)
                })
            }
        }
        // Replaces the previously stored array, so callers must pass the complete list each time.
        store?.encode(KEY, arr.toString())
    }

    /** 本月消费总额 */
    fun totalThisMonth(): Double {
        val cal = Calendar.getInstance()
        val year  = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH) + 1
        return loadAll()
            .filter {
                // Each timestamp is read in the device's default time zone, matching how the
                // current month is found above.
                val c = Calendar.getInstance().also { cc -> cc.timeInMillis = it.timestamp }
                c.get(Calendar.YEAR) == year && (c.get(Calendar.MONTH) + 1) == month
            }
            .sumOf { it.amount }
    }

    /** 按分类求消费总额 */
    fun totalForCategory(category: String): Double =
        loadAll().filter { it.category == category }.sumOf { it.amount }

    /** 有效期已设置且在30天内（含已过期）的药品数量 */
    fun countExpiringSoon(): Int {
        val now = System.currentTimeMillis()
        // 30 days is 2,592,000,000 ms, which exceeds Int range; the Long factor keeps the product
        // from overflowing.
        val soon = now + 30 * 24 * 3600 * 1000L
        // An expiry of zero means unset and is excluded, while expiry times already in the past
        // still count.
        return loadAll().count { it.expiryMillis in 1..soon }
    }
}
