/*
 * Maps values to progress from 0 to 1 and back, keeping each result within the given range.
 */
package app.animation.model

import kotlin.math.max
import kotlin.math.min

class Interpolation {
    companion object {
        fun progressOf(value: Double, start: Double, end: Double): Double =
            clamp((value - start) / (end - start), 0.0, 1.0)

        fun lerp(progress: Double, start: Double, end: Double): Double =
            clamp((end - start) * progress + start, start, end)

        fun clamp(value: Double, start: Double, end: Double): Double {
            // The bounds may come in either order, so clamp(5.0, 10.0, 0.0) returns 5.0 and
            // lerp(0.5, 100.0, 0.0) returns 50.0.
            return if (start < end) max(start, min(value, end)) else max(end, min(value, start))
        }
    }
}
