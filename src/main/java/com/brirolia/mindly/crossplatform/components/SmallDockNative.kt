/*
 * Wraps a SmallDockView, returned by loadView and also by native. Each adapt that carries a
 * SmallDockNode with a definition stores it and calls update. update applies the highlight flag
 * from the def and the node's scale as the view's alpha.
 */
package com.brirolia.mindly.crossplatform.components

import app.animation.model.SmallDockNode
import com.brirolia.mindly.base.SmallDockView
import com.brirolia.mindly.crossplatform.generated.SmallDockDef
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.GViewNode

class SmallDockNative() : GNativeComponent {
    private val nativeView = SmallDockView()
    private var def: SmallDockDef? = null
    private var node: GViewNode? = null

    /**
     * The same instance that loadView returns, so callers can reach the dock view directly.
     */
    val native: SmallDockView

        get() = nativeView

    override fun loadView() = nativeView


    override fun adapt(newNode: GViewNode) {
        val typedNode = newNode.view.layout as? SmallDockNode ?: return
        val newDef = typedNode.definition ?: return

        node = newNode
        def = newDef

        update()
    }

    override fun componentDidMount() {
    }

    override fun componentWillUnmount() {

    }

    fun update() {
        val nodeTmp = node?.view
        val defTmp = def
        // Does nothing until an adapt has stored both the node and the def.
        if(nodeTmp != null && defTmp != null) {
            nativeView.setHighlighted(defTmp.highlighted)
            // Scale is used as opacity: a scale of 0.5 gives a half-transparent dock, and 1 gives
            // a fully opaque one.
            nativeView.alpha = nodeTmp.scale.toFloat()
        }
    }
}
