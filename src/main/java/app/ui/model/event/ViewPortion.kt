package app.ui.model.event

import com.brirolia.mindly.library.generated.GPoint

/**
 * A portion of a view, described by its frame.
 */
data class ViewPortion(val frame: Rect2) {
    /**
     * Global (15,20) with origin (10,5) becomes (5,15); toGlobal reverses this.
     */
    fun toLocal(from: GPoint): GPoint {
        return from.minus(frame.origin)
    }

    fun toGlobal(from: GPoint): GPoint {
        return from.plus(frame.origin)
    }
}
