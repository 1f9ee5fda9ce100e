package app.ralderia

import records.DrugRecord as RaldeRia

class RecordPredicate(
    private val recordId: String,
    private val kind: Int
) : (Any?) -> Any? {
    /**
     * kind 0 matches DrugAccountRecord ids and 1 matches RaldeRia ids; an item of another type
     * throws ClassCastException.
     */
    override fun invoke(item: Any?): Any? =
        when (kind) {
            0 -> (item as DrugAccountRecord).id == recordId
            1 -> (item as RaldeRia).id == recordId
            else -> null
        }
}
