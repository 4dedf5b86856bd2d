package app.observe

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object DoubleComparator {
    /**
     * The default epsilon is the larger ulp of the two inputs.
     */
    fun nearlyEqual(
        doubleA: Double,
        doubleB: Double,
        epsilon: Double = max(
            Math.ulp(doubleA),
            Math.ulp(doubleB)
        )
    ): Boolean {
        val absA = abs(doubleA)
        val absB = abs(doubleB)
        val diff = abs(doubleA - doubleB)

        // NaN input always returns false, since every comparison with NaN fails.
        return when {
            // shortcut, handles infinities
            doubleA == doubleB -> true
            // Near zero the bound is absolute: epsilon scaled by MIN_NORMAL.
            doubleA == 0.0 || doubleB == 0.0 || (absA + absB < java.lang.Double.MIN_NORMAL) -> {
                // a or b is zero or both are extremely close to it
                // relative error is less meaningful here
                diff < (epsilon * java.lang.Double.MIN_NORMAL)
            }
            else -> { // use relative error
                (diff / min((absA + absB), Double.MAX_VALUE)) < (epsilon)
            }
        }
    }

}
