/*
 * Node source that binds its context under the key "RectNative" and carries a RectDef for that
 * node, with size defaulting to Defaults.ZERO_SIZE when the caller gives none.
 */
package app.animation.model

import app.ui.model.event.ContextBinder
import app.ui.model.event.Defaults
import app.ui.model.event.GContext
import app.ui.model.event.NodeSource
import app.ui.model.event.Size
import app.view.compat.ViewCompatHelpers
import com.brirolia.mindly.crossplatform.generated.RectDef

class RectComponent(
    binder: ContextBinder,
    val rectDef: RectDef,
    override val size: Size = Defaults.ZERO_SIZE
) : NodeSource {
    private val node = ViewCompatHelpers.bindContextWithKey(binder, "RectNative")

    override val context: GContext
        get() = node
}
