/*
 * Shared, process-wide MMKV handles, plus JSON list storage for drug records.
 */
package storage

import com.tencent.mmkv.MMKV
import org.json.JSONArray
import org.json.JSONObject
import records.DrugRecord

/**
 * The app's MMKV stores: mmkv holds the login data and is set by FhkjApp; the screens that use
 * the others open them by id.
 */
object AppGlobals {
    /**
     * mmkv is lateinit, so reading it before it is set throws.
     */
    lateinit var mmkv: MMKV
    var eyeRestStorage: MMKV? = null
    var raldeRiaStorage: MMKV? = null

    private const val DRUG_RECORDS_KEY = "drug_records"

    /** Newest first; empty while the store is not open or holds no valid list. */
    fun loadDrugRecords(): List<DrugRecord> {
        val raw = raldeRiaStorage?.decodeString(DRUG_RECORDS_KEY) ?: return emptyList()
        // One bad entry or field discards the whole list rather than returning the records read so
        // far.
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).map {
                val obj = arr.getJSONObject(it)
                DrugRecord(obj.getString("id"), obj.getString("title"), obj.getString("text"), obj.getLong("timestamp"))
            }
        } catch (_: Exception) { emptyList() }
    }

    /**
     * Overwrites the stored list with exactly the given records, in the given order; nothing is
     * written while raldeRiaStorage is null.
     */
    fun saveDrugRecords(list: List<DrugRecord>) {
        val arr = JSONArray()
        list.forEach { r ->
            arr.put(JSONObject().put("id", r.id).put("title", r.title).put("text", r.text).put("timestamp", r.timestamp))
        }
        raldeRiaStorage?.encode(DRUG_RECORDS_KEY, arr.toString())
    }
}
