/*
 * Pairs a width and height with helpers that turn them into a rectangle, placed either at the
 * origin or offset by the vector from internalPin to externalPin.
 */
package app.ui.model.event

import com.brirolia.mindly.library.generated.GPoint

data class Size(@JvmField val width: Double, @JvmField val height: Double) {
    val center get() = GPoint(width / 2, height / 2)
    fun rectFromPins(internalPin: GPoint, externalPin: GPoint): Rect2 {
        val offset = externalPin - internalPin
        return Rect2.FACTORY.create(offset.xCoord, offset.yCoord, width, height)
    }

    fun toRect() = Rect2.FACTORY.create(0.0, 0.0, width, height)
    companion object FACTORY
    override fun toString(): String {
        return "GSize(w=$width, h=$height)"
    }
}
