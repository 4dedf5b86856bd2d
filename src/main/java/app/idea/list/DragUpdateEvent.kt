package app.idea.list

import com.brirolia.mindly.library.generated.GPoint

/**
 * Event for drag position updating
 */
data class DragUpdateEvent(
    var atPoint: GPoint
)
