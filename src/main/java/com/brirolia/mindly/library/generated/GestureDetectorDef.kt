/*
 * Holds the optional gesture callbacks for one view, where a null entry means that gesture is not
 * handled; only onLongPress returns a Boolean.
 */
package com.brirolia.mindly.library.generated

import app.ui.model.event.LongClickEvent
import app.ui.model.event.PanEvent
import app.ui.model.event.ScrollEvent

data class GestureDetectorDef(
    val onTap: ((GPoint) -> Unit)?,
    val onDoubleTap: ((GPoint) -> Unit)?,
    val onLongClick: ((LongClickEvent) -> Unit)?,
    val onLongPress: ((Any) -> Boolean)?,
    val onPan: ((PanEvent) -> Unit)?,
    val onScroll: ((ScrollEvent) -> Unit)?
)
