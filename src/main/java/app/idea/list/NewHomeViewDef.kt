/*
 * Bundles the idea list input with its event callbacks: drill-down, edit, pan, drag start, update
 * and end, and scroll. Each callback may be null.
 */
package app.idea.list

import app.ui.model.event.PanEvent
import app.ui.model.event.ScrollEvent
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput

data class NewHomeViewDef(
	val input: IdeaListViewInput,
	val onDrillDown: ((ideaKey: String) -> Unit)?,
	val onEdit: ((ideaKey: String) -> Unit)?,
	val onPan: ((PanEvent) -> Unit)?,
	val onDragStart: ((DragStartEvent) -> Unit)?,
	val onDragUpdate: ((DragUpdateEvent) -> Unit)?,
	val onDragEnd: ((DragEndEvent) -> Unit)?,
	val onScroll: ((ScrollEvent) -> Unit)?,
)
