package app.idea.list

import com.brirolia.mindly.library.generated.GPoint

/**
 * Event for drag ending (drop)
 */
data class DragEndEvent(
    var atPoint: GPoint,
    var canceled: Boolean
)
