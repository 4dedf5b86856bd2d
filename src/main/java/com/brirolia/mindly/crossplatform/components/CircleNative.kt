/*
 * Renders a circle node as a view whose background is a CircleDrawable. adapt accepts a node only
 * when its layout is a CircleLayout carrying a def, then calls update when the def or the node's
 * size changed. update copies the center, radius and fill color into the drawable and invalidates
 * the view so the background redraws. onMeasure takes the parent's sizes, falling back to 1000 on
 * any unconstrained axis.
 */
package com.brirolia.mindly.crossplatform.components

import android.content.Context
import android.view.View
import app.animation.model.CircleLayout
import app.idea.list.ViewNodeComparison
import app.ui.Settings2 as AppGlobals
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.crossplatform.generated.CircleDef
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GViewNode
import app.view.compat.toUIColor

class CircleNative: CompositeView, GNativeComponent {
    private var def: CircleDef? = null
    private var node: GViewNode? = null

    private val mDrawable = CircleDrawable()

    constructor(ctx: Context) : super(ctx) {
        setBackground(mDrawable)
        println("" + Math.random() + " CircleNative created")
    }

    override fun loadView(): View {
        return this
    }

    override fun adapt(newNode: GViewNode) {
        val gv = newNode.view
        val cv = gv.layout as? CircleLayout
        val newDef = cv?.def
        if (newDef != null) {
            val oldDef = def
            // The size check compares against the previous node, so it must run before node is
            // replaced; on the first call node is still null.
            val sizeChanged = ViewNodeComparison.hasSizeChanged(node, newNode)
            node = newNode
            def = newDef
            // On the first accepted node oldDef is null, so update runs.
            if (oldDef != newDef || sizeChanged) {
                update(gv, newDef)
                println("" + Math.random() + " CircleNative needed update sizeChanged " + sizeChanged)
            }
        }
    }

    override fun onMeasure(wSpec: Int, hSpec: Int) {
        var w = 1000
        var h = 1000
        // Example: an EXACTLY 300 width spec with an UNSPECIFIED height gives 300 by 1000.
        if (MeasureSpec.getMode(wSpec) != MeasureSpec.UNSPECIFIED) {
            w = MeasureSpec.getSize(wSpec)
        }
        if (MeasureSpec.getMode(hSpec) != MeasureSpec.UNSPECIFIED) {
            h =  MeasureSpec.getSize(hSpec)
        }

        setMeasuredDimension(w, h)
    }

    fun update(gv: GView, def: CircleDef) {
        mDrawable.apply {
            // The center comes from the node's layout size, while the radius and color come from
            // the def.
            val point = gv.layout.size.center
            centerX = AppGlobals.dpToPx(point.xCoord)
            centerY = AppGlobals.dpToPx(point.yCoord)
            radius = AppGlobals.dpToPx(def.radius)
            circlePaint.color = def.fillColor.toUIColor()
        }
        invalidate()
    }

    override fun componentDidMount() {}

    override fun componentWillUnmount() {}
}
