/*
 * Models one drug expense entry with an id, amount, time, category, expiry and daily dose count,
 * and rebuilds entries from JSON objects written with the same keys that DrugAccountStore uses.
 */
package app.ralderia

import java.util.UUID
import org.json.JSONObject

data class DrugAccountRecord(
    val id: String,
    val name: String,       // 药品名称
    val amount: Double,     // 消费金额
    val timestamp: Long,    // 日期时间戳
    val note: String,
    val category: String,   // 分类标签，默认"药品"
    val expiryMillis: Long = 0L,  // 有效期（0 = 不设置）
    val dailyDoses: Int = 0       // 每天服用次数
) {
    /**
     * Creates a new entry with a fresh random UUID id; dailyDoses cannot be passed here and stays
     * 0.
     */
    constructor(
        name: String,
        amount: Double,
        timestamp: Long,
        note: String,
        category: String = "药品",
        expiryMillis: Long = 0L
    ) : this(
        id        = UUID.randomUUID().toString(),
        name      = name,
        amount    = amount,
        timestamp = timestamp,
        note      = note,
        category  = category,
        expiryMillis = expiryMillis
    )

    object DrugAccountRecordParser {
        fun fromJson(obj: JSONObject): DrugAccountRecord {
            // Each missing key falls back to a default: a new random id, the current time, the 药品
            // category, and 0 for expiry and doses.
            return DrugAccountRecord(
                id = obj.optString("id", UUID.randomUUID().toString()),
                name = obj.optString("name", ""),
                amount = obj.optDouble("amount", 0.0),
                timestamp = obj.optLong("timestamp", System.currentTimeMillis()),
                note = obj.optString("note", ""),
                category = obj.optString("category", "药品"),
                expiryMillis = obj.optLong("expiryMillis", 0L),
                dailyDoses = obj.optInt("dailyDoses", 0)
            )
        }
    }
}
