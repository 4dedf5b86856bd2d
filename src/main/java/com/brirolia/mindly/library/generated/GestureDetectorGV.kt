/*
 * Wraps another NodeSource so gesture callbacks can be attached without changing the wrapped node.
 * The wrapper reports the wrapped node's size, exposes its own context derived from the wrapped
 * node's context, and groups the handlers into a GestureDetectorDef exposed as gestures.
 */
package com.brirolia.mindly.library.generated

import app.ui.model.event.GContext
import app.ui.model.event.LongClickEvent
import app.ui.model.event.NodeSource
import app.ui.model.event.NoopCompanion
import app.ui.model.event.PanEvent
import app.ui.model.event.ScrollEvent
import app.ui.model.event.Size
import app.view.compat.createWrapperContext

class GestureDetectorGV(
    val wrappedView: NodeSource,
    onTap: ((GPoint) -> Unit)? = null,
    onDoubleTap: ((GPoint) -> Unit)? = null,
    onLongClick: ((LongClickEvent) -> Unit)? = null,
    onLongPress: ((Any) -> Boolean)? = null,
    onPan: ((PanEvent) -> Unit)? = null,
    onScroll: ((ScrollEvent) -> Unit)? = null
) : NodeSource {
    private val nativeView: GContext
    override val size: Size
    override val context: GContext
        get() = nativeView

    init {
        nativeView = NoopCompanion.createWrapperContext(wrappedView.context, "GestureDetectorNative")
        // Size is read from wrappedView once, during init, rather than on each access.
        size = wrappedView.size
    }

    val gestures: GestureDetectorDef =
        GestureDetectorDef(onTap, onDoubleTap, onLongClick, onLongPress, onPan, onScroll)
}
