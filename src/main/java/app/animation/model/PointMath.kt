/*
 * Static helpers for 2D points: clamped linear interpolation and straight-line distance.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.GPoint
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class PointMath {
    companion object {
        fun lerp(from: GPoint, to: GPoint, withProgress: Double): GPoint {
            // Progress is clamped to [0, 1], so the result never overshoots: 1.5 yields the "to"
            // point, -0.2 yields "from".
            val progress = max(0.0, min(withProgress, 1.0))
            return GPoint(from.xCoord + (to.xCoord - from.xCoord) * progress,
                    from.yCoord + (to.yCoord - from.yCoord) * progress)
        }
        /**
         * Euclidean distance; from (0,0) to (3,4) gives 5.0.
         */
        fun distance(from: GPoint, to: GPoint): Double =
                sqrt((from.xCoord - to.xCoord) * (from.xCoord - to.xCoord) +
                (from.yCoord - to.yCoord) * (from.yCoord - to.yCoord))

    }
}
