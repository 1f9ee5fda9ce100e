/*
 * Chooses one value from a set, either by requiring exactly one element or by preferring
 * possiblyCandidate over a found a or b.
 */
package app.nullability

object NullableSelector {
    fun <T> select(set: Set<T>, a: T, b: T, possiblyCandidate: T?, mayBeFigured: Boolean): T? {
        if (!mayBeFigured) {
            // Adding possiblyCandidate first means set {x} with candidate y gives {x, y} and
            // returns null.
            return set
                .let { if (possiblyCandidate != null) (it + possiblyCandidate).toSet() else it }
                .let { it.singleOrNull() }
        }

        val candidate = when {
            set.contains(a) -> a
            set.contains(b) -> b
            else -> null
        }

        return when {
            candidate == a && possiblyCandidate == b -> null
            possiblyCandidate != null -> possiblyCandidate
            else -> candidate
        }
    }
}
