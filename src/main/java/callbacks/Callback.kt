/*
 * A single abstract method, so Kotlin lambdas convert to it directly.
 */
package callbacks

/** An action run later, by a click or a reading step. */
fun interface Callback {
    fun invoke()
}
