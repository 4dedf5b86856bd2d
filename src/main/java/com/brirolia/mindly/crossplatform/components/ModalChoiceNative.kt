/*
 * Connects a ModalChoiceNode in the view tree to a ModalChoiceDialog. adapt stores the node and
 * def, and when no dialog is held it creates one, gives it the def and shows it through the main
 * activity's fragment manager. Later adapts while a dialog is held only replace the stored def and
 * node, so the open dialog keeps its old choices. Unmount dismisses the dialog and clears the
 * reference.
 */
package com.brirolia.mindly.crossplatform.components

import android.content.Context
import android.view.View
import app.common.Logger2
import app.animation.model.ModalChoiceNode
import app.idea.list.AppResources
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.crossplatform.generated.ModalChoiceDef
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.GViewNode

class ModalChoiceNative(context: Context) : CompositeView(context), GNativeComponent {
    var def: ModalChoiceDef? = null
    var node: GViewNode? = null
    /**
     * Set by the first adapt that shows a dialog; cleared only on unmount.
     */
    var currentDialog: ModalChoiceDialog? = null

    override fun componentDidMount() {
    }

    override fun componentWillUnmount() {
        // The dialog belongs to this node and goes with it.
        currentDialog?.dismissAllowingStateLoss()
        // Clearing it lets the next adapt create and show a fresh dialog.
        currentDialog = null
    }

    override fun loadView(): View {
        return this
    }

    override fun adapt(newNode: GViewNode) {

        // Nodes with another layout type or without a def are ignored, and the stored state stays
        // unchanged.
        val typedNode = newNode.view.layout as? ModalChoiceNode ?: return
        val newDef = typedNode.def ?: return

        val old = this.def
        node = newNode
        def = newDef

        var dialog = currentDialog

        if (dialog != null && old != null) {
            // A dialog is already shown; it is kept as it is
        } else {
            // create new
            val freshDialog = ModalChoiceDialog()
            dialog = freshDialog
            currentDialog = dialog
            // Must be assigned before show, because onCreateDialog reads it and dismisses itself
            // without it.
            dialog.def = newDef

            val fmanager = AppResources.mainActivity?.fragmentManager // Get the global fragment manager

            Logger2.logError(TAG,"About to show ModalChoices)")
            dialog.show(fmanager, TAG)
        }
    }

    companion object {
        private val TAG = "ModalChoiceNative"
    }

}
