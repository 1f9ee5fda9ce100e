/*
 * Compares two values through their own compareTo, either in natural order or reversed. Both
 * orders have shared instances, and reversed switches between them.
 */
package comparators

/**
 * order 为 0 时按自然顺序比较，否则按逆序比较。
 */
class OrderComparator(private val order: Int) : Comparator<Any> {
    companion object {
        val ascending: OrderComparator = OrderComparator(0)
        val descending: OrderComparator = OrderComparator(1)
    }

    /**
     * Both arguments must implement Comparable, or the casts throw ClassCastException.
     */
    override fun compare(a: Any, b: Any): Int {
        @Suppress("UNCHECKED_CAST")
        val comparableA = a as Comparable<Any?>
        @Suppress("UNCHECKED_CAST")
        val comparableB = b as Comparable<Any?>
        // Only 0 gives natural order, and any other value reverses it. For example, compare(1, 2)
        // is negative with ascending, while descending calls 2.compareTo(1) and gets a positive
        // result.
        return when (order) {
            0 -> comparableA.compareTo(comparableB)
            else -> comparableB.compareTo(comparableA)
        }
    }

    override fun reversed(): Comparator<Any> {
        return when (order) {
            // Returns one of the shared instances rather than building a new comparator.
            0 -> descending
            else -> ascending
        }
    }
}
