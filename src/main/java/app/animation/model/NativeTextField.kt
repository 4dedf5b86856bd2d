/*
 * Wraps a TextFieldDef, a size and an optional TextFieldCbk as a NodeSource whose context comes
 * from binding the given node under a fixed key.
 */
package app.animation.model

import app.ui.model.event.ContextBinder
import app.ui.model.event.Defaults
import app.ui.model.event.NodeSource
import app.ui.model.event.Size
import app.view.compat.ViewCompatHelpers
import com.brirolia.mindly.crossplatform.generated.TextFieldCbk
import com.brirolia.mindly.crossplatform.generated.TextFieldDef

/**
 * Size defaults to Defaults.ZERO_SIZE and callback to null, so only node and definition must be
 * given.
 */
class NativeTextField(
    node: ContextBinder,
    val definition: TextFieldDef,
    override val size: Size = Defaults.ZERO_SIZE,
    val callback: TextFieldCbk? = null
) : NodeSource {
    /**
     * The constructor's node, bound under key "TextFieldNative".
     */
    override val context = ViewCompatHelpers.bindContextWithKey(node, "TextFieldNative")
}
