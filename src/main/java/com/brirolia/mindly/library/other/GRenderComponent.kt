/*
 * Adapts a GComponent that has no native view into a GNativeComponent backed by a GRenderView
 * built from the application context. Lifecycle and action calls are forwarded to userComponent,
 * while node and layout updates drive the render view.
 */
package com.brirolia.mindly.library.other

import android.view.View
import app.ui.Settings2 as AppGlobals
import app.ui.model.event.Dispatcher
import app.ui.model.event.ViewListProvider
import com.brirolia.mindly.library.GComponent
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.GViewNode

class GRenderComponent : GNativeComponent {
    val realView: GRenderView
    var userComponent: GComponent? = null

    init {
        val context = AppGlobals.context.applicationContext
        realView = GRenderView(context)
    }

    override fun componentDidMount() {
        // adapt must have run first, since it is what sets realView.node.
        if (realView.node == null) throw Exception("Cannot happen")
        userComponent?.componentDidMount()
        realView.update()
    }

    override fun componentWillUnmount() {
        userComponent?.componentWillUnmount()

        // will unmount all stick components inside
        for (spec in realView.mounted.keys) {
            // Each mounted child is unmounted before the node, the layout and both maps are
            // cleared.
            realView.mounted[spec]!!.unmount()
        }
        realView.node = null
        realView.layout = null
        realView.mounted.clear()
        realView.unmounted.clear()
    }

    override fun adapt(newNode: GViewNode) {
        Dispatcher.instance.startTimer(GRenderView.TAG, "adapt")
        // layout becomes null when the view's layout is not a ViewListProvider.
        val layoutProvider = newNode.view.layout as? ViewListProvider
        realView.node = newNode
        realView.layout = layoutProvider
        realView.update()

        // 🔥 Ensure layout pass
        if (!realView.isInLayout) {
            realView.requestLayout()
        }
        Dispatcher.instance.stopTimer(GRenderView.TAG, "adapt")
        // The user component is adapted only after the render view has been updated.
        userComponent?.adapt(newNode)
    }

    override fun loadView(): View {
        return realView // real GRenderView is the Android View
    }

    override fun observe(action: Action) {
        userComponent?.observe(action)
    }
}
