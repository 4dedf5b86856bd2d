package app.idea.list

import app.ui.model.event.PanEvent
import app.ui.model.event.ScrollEvent

/**
 * Input and callbacks for the home idea list
 */
class HomeViewDef(
    val input: Any,
    val onDrillDown: ((String) -> Unit)?,
    val onEdit: ((String) -> Unit)?,
    val onPan: ((PanEvent) -> Unit)?,
    val onDragStart: ((DragStartEvent) -> Unit)?,
    val onDragUpdate: ((DragUpdateEvent) -> Unit)?,
    val onDragEnd: ((DragEndEvent) -> Unit)?,
    val onScroll: ((ScrollEvent) -> Unit)?
)
