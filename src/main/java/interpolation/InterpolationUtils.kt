package interpolation

object InterpolationUtils {
    /**
     * Moves from start by the span from..to, scaled by fraction: 0 gives start, 1 gives
     * start - (to - from).
     */
    @JvmStatic
    fun interpolate(from: Float, to: Float, fraction: Float, start: Float): Float =
        start - (to - from) * fraction
}
