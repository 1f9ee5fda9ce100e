/*
 * Small string and float helpers. interpolate computes start - (to - from) * fraction; for from 0,
 * to 10, fraction 0.5 and start 100 it gives 95.
 */
package interpolation

object InterpolationUtils {
    /** A builder holding the three parts in order. */
    @JvmStatic
    fun builderOf(first: String, second: String, third: String): StringBuilder = StringBuilder(first).append(second).append(third)

    /** The prefix followed by the number, as in "negative size: -1". */
    @JvmStatic
    fun concat(value: Int, prefix: String): String = prefix + value

    /**
     * Moves from start by the span from..to, scaled by fraction: 0 gives start, 1 gives
     * start - (to - from).
     */
    @JvmStatic
    fun interpolate(from: Float, to: Float, fraction: Float, start: Float): Float =
        start - (to - from) * fraction
}
