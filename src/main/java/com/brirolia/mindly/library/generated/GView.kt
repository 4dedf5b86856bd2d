/*
 * Pairs a layout source with a center (offset) and a size (frame); it starts at the origin with
 * the layout's size, and bounds converts this pair to and from a rectangle.
 */
package com.brirolia.mindly.library.generated

import app.ui.model.event.NodeSource
import app.ui.model.event.Defaults
import app.ui.model.event.Rect2

class GView(val layout: NodeSource) {

    var offset: GPoint = Defaults.ORIGIN

    var frame = layout.size
        private set

    var bounds: Rect2
        get() = frame.toRect().withCenter(offset)

        /**
         * Setting bounds stores the rectangle's center as offset and its size as frame.
         */
        internal set(newValue) {
            offset = newValue.center
            frame = newValue.size
        }

    internal var scale: Double = 1.0

    internal val spec get() = layout.context.path
}
