/*
 * Immutable 2D point with double coordinates, giving the vector arithmetic used for offsets,
 * translations and animation steps.
 */
package com.brirolia.mindly.library.generated

import app.ui.model.event.Defaults
import app.ui.model.event.Rect2
import kotlin.math.min
import kotlin.math.sqrt

data class GPoint(
    @JvmField val x: Double,
    @JvmField val y: Double
) {

    /**
     * Returns the point relative to the rect's origin, or null when it lies outside; points on an
     * edge count as inside.
     */
    fun toRectLocal(rect: Rect2): GPoint? {
        return if (x < rect.minX ||
            rect.maxX < x ||
            y < rect.minY ||
            rect.maxY < y
        ) {
            null
        } else {
            this - rect.origin
        }
    }

    operator fun minus(point: GPoint): GPoint {
        return GPoint(x = x - point.x, y = y - point.y)
    }

    /**
     * Moves at most maxDistanceCovered along the straight line: from (0, 0) towards (3, 4) with a
     * limit of 2, the length is 5 and the scale is 0.4, giving (1.2, 1.6). A larger limit lands
     * exactly on the target, and an equal point is returned unchanged.
     */
    fun moveTowards(towards: GPoint, maxDistanceCovered: Double): GPoint {
        val difference = towards - this
        val lengthSquared = difference.x * difference.x + difference.y * difference.y
        val offset = if (lengthSquared <= 0.0) {
            Defaults.ORIGIN
        } else {
            val lengthToEnd = sqrt(lengthSquared)
            val scale = min(maxDistanceCovered, lengthToEnd) / lengthToEnd
            GPoint(difference.x * scale, difference.y * scale)
        }
        return this + offset
    }

    operator fun unaryMinus() = GPoint(-x, -y)

    operator fun plus(point: GPoint) = GPoint(x + point.x, y + point.y)

    fun offsetY(yOffset: Double) = GPoint(x, y + yOffset)

    val xCoord get() = x
    val yCoord get() = y
    fun negate() = -this
    fun translatedBy(point: GPoint) = this + point

    companion object
}
