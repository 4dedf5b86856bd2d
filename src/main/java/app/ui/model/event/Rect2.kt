/*
 * Models an axis-aligned rectangle as an origin plus a width and height, and derives its edges and
 * centres from those four values. Every new rectangle goes through FACTORY.create, and fromBounds
 * turns pairs of edges back into an origin and a size.
 */
package app.ui.model.event

import com.brirolia.mindly.library.generated.GPoint
import kotlin.math.max
import kotlin.math.min

data class Rect2(val minX: Double, val minY: Double, val width: Double, val height: Double) {
    val origin get() = GPoint(minX, minY)
    val size get() = Size(width, height)
    val maxX get() = minX + width
    val maxY get() = minY + height
    val center get() = GPoint(minX + size.width * 0.5, minY + size.height * 0.5)
    val topCenter get() = GPoint((minX + maxX) * 0.5, minY)

    /**
     * Moves the origin back by half the size so the given point becomes the centre. For example,
     * centre (10,10) with width 4 and height 2 gives origin (8,9).
     */
    fun withCenter(center: GPoint) =
        FACTORY.create(
                center.xCoord - width * 0.5,
                center.yCoord - height * 0.5,
                width,
                height)

    /**
     * Takes the inner edge on each side. Disjoint rectangles yield a negative size, not an empty
     * one: x-ranges 0..2 and 5..7 give minX 5, maxX 2 and width -3.
     */
    fun intersect(with: Rect2) =
        FACTORY.fromBounds(
            max(minX, with.minX),
            min(maxX, with.maxX),
            max(minY, with.minY),
            min(maxY, with.maxY))

    /**
     * Uses strict comparisons, so rectangles whose edges only touch still count as intersecting.
     */
    fun intersects(rect: Rect2) =
        !(rect.maxX < minX || maxX < rect.minX || rect.maxY < minY || maxY < rect.minY)

    fun translate(offset: GPoint) =
        FACTORY.create(minX + offset.xCoord, minY + offset.yCoord, width, height)

    companion object FACTORY {
        fun create(minX: Double, minY: Double, w: Double, h: Double): Rect2 {
            return Rect2(minX, minY, w, h)
        }

        fun fromOriginAndSize(origin: GPoint, size: Size): Rect2 {
            return create(origin.xCoord, origin.yCoord, size.width, size.height)
        }

        fun fromBounds(minX: Double, maxX: Double, minY: Double, maxY: Double): Rect2 {
            return create(minX, minY, maxX - minX, maxY - minY)
        }
    }

    override fun toString(): String {
        return "GRect(minX=$minX, minY=$minY, w=$width, h=$height)"
    }
}
