package collections

object CollectionUtils3 {
    /** Adds every element of from to to, in order. */
    fun addAllTo(from: Iterable<Any?>, to: MutableCollection<Any?>) {
        to.addAll(from)
    }
}
