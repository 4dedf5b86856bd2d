/*
 * Wraps a label definition as a node source whose context is the given binder bound under the key
 * "LabelNative", with a zero size by default.
 */
package app.animation.model

import app.ui.model.event.ContextBinder
import app.ui.model.event.GContext
import app.ui.model.event.NodeSource
import app.ui.model.event.Size
import app.ui.model.event.Defaults
import app.view.compat.bindContextWithKey
import com.brirolia.mindly.crossplatform.generated.LabelDef

class LabelView(
    node: ContextBinder,
    val def: LabelDef,
    override val size: Size = Defaults.ZERO_SIZE
) : NodeSource {
    val node = bindContextWithKey(node, "LabelNative")

    override val context: GContext get() = node
}
