package app.idea.list

import app.animation.model.SingleIdea
import app.ui.model.event.Rect2

/**
 * Event for drag starting (from long click)
 */
data class DragStartEvent(
    var idea: SingleIdea,
    var fromRect: Rect2,
    var nativeEvent: Any
)
