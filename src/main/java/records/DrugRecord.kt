package records

/**
 * One recognised drug list: title is its first kept line, text the kept lines joined.
 */
data class DrugRecord(val id: String, val title: String, val text: String, val timestamp: Long)
