/*
 * Describes a view shown through a rectangular area: its size is the area's size, its context is
 * derived from the inner view's context under the label ClipNative, and clipView keeps the view
 * and the area together.
 */
package com.brirolia.mindly.library.generated

import app.ui.model.event.ClipViewDef
import app.ui.model.event.NodeSource
import app.ui.model.event.NoopCompanion
import app.ui.model.event.Rect2
import app.view.compat.createWrapperContext

class ClipGV(view: NodeSource, area: Rect2) : NodeSource {

    override val context = NoopCompanion.createWrapperContext(view.context, "ClipNative")

    override val size = area.size

    val clipView = ClipViewDef(view, area)
}
