/*
 * Records one rectangle per path key and keeps a running bounding box around all of them.
 */
package app.animation.model

import app.observe.SafeMap
import app.ui.model.event.Defaults
import app.ui.model.event.Rect2
import com.brirolia.mindly.library.generated.GPoint
import kotlin.math.max
import kotlin.math.min

class SectionRectTracker(coordinateOrigin: GPoint = Defaults.ORIGIN) {
    var pathRects = SafeMap<Any, Rect2>()
    var bounds: Rect2 = Defaults.ZERO_RECT

    fun rectFor(path: Any): Rect2? = pathRects.map[path]

    // Stores the rect and grows the overall bounds to include it.
    fun addRect(path: Any, rect: Rect2) {
        val minX = min(bounds.minX, rect.minX)
        val minY = min(bounds.minY, rect.minY)
        val maxX = max(bounds.maxX, rect.maxX)
        val maxY = max(bounds.maxY, rect.maxY)
        // The bounds only ever grow: re-adding a path overwrites its stored rect but does not
        // shrink the bounds, which also keep covering their starting value.
        bounds = Rect2.create(minX, minY, maxX - minX, maxY - minY)
        pathRects.map[path] = rect
    }
}
