/*
 * Wraps a SliderView and exposes it through loadView. The class is not a view itself. Each adapt
 * that carries a SliderComponent with a def stores it and pushes the def's progress into the
 * slider. It does not compare with the previous def.
 */
package com.brirolia.mindly.crossplatform.components

import android.content.Context
import app.animation.model.SliderComponent
import com.brirolia.mindly.base.SliderView
import com.brirolia.mindly.crossplatform.generated.SliderDef
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.GViewNode

class SliderNative(context: Context)  : GNativeComponent {
    private var def: SliderDef? = null
    private var node: GViewNode? = null
    private val nativeView = SliderView()


    override fun loadView() = nativeView


    override fun adapt(newNode: GViewNode) {
        val typedNode = newNode.view.layout as? SliderComponent ?: return
        val newDef = typedNode.def ?: return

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
        // Both values are set only after an adapt passes its early returns; before that, update
        // does nothing.
        if(nodeTmp != null && defTmp != null) {
                // progress is converted to Float for setProgress.
                nativeView.setProgress(defTmp.progress.toFloat())
        }
    }
}
