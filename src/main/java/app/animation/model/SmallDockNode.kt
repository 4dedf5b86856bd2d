/*
 * A node source bound to its context under the key "SmallDockNative", holding its SmallDockDef and
 * a fixed size.
 */
package app.animation.model

import app.ui.model.event.ContextBinder
import app.ui.model.event.GContext
import app.ui.model.event.NodeSource
import app.ui.model.event.Size
import app.view.compat.bindContextWithKey
import com.brirolia.mindly.crossplatform.generated.SmallDockDef

class SmallDockNode constructor(node: ContextBinder, def: SmallDockDef) : NodeSource {
    override val context: GContext
    val definition: SmallDockDef
    override val size: Size

    init {
        this.context = bindContextWithKey(node, "SmallDockNative")
        this.definition = def
        // The size is always 16 by 16, whatever the definition holds.
        this.size = Size(16.0, 16.0)
    }
    companion object Factory
}
