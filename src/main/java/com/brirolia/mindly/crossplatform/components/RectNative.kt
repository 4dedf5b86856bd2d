/*
 * Renders a RectDef as this view's background through a RectDrawable. adapt calls update only when
 * the def differs from the stored one or the node size changed. update converts the dp values to
 * pixels, sets the fill, bounds and optional border on the drawable, and then invalidates the
 * view. onMeasure takes the parent's sizes, or 1000 where the parent sets no limit.
 */
package com.brirolia.mindly.crossplatform.components

import android.content.Context
import android.graphics.Paint
import android.view.View
import app.animation.model.RectComponent
import app.idea.list.DebugLog
import app.idea.list.ViewNodeComparison
import app.ui.Settings2 as AppGlobals
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.crossplatform.generated.RectDef
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GViewNode
import app.view.compat.ViewCompatHelpers

class RectNative(context: Context) : CompositeView(context), GNativeComponent {
    private val mDrawable = RectDrawable()
    private var def: RectDef? = null
    private var node: GViewNode? = null

    init {
        background = mDrawable
    }

    override fun adapt(newNode: GViewNode) {

        // Nodes of another layout type or without a rectDef leave the current drawing as it is.
        val typedNode = newNode.view.layout as? RectComponent ?: return
        val newDef = typedNode.rectDef ?: return

        val old = this.def
        // Must run before node is overwritten, since it compares the previous node with the new
        // one.
        val sizeChanged = ViewNodeComparison.hasSizeChanged(node, newNode)
        node = newNode
        def = newDef


        // The comparison uses equals, and old is null on the first adapt, so the first valid node
        // always draws.
        if ((old != newDef) || sizeChanged) {
            if(DebugLog.DEBUG_ENABLED) {
                DebugLog.log("RectNative", "will update and draw sizeChanged = $sizeChanged")
            }
            update(newNode.view, newDef)
        }
    }

    override fun componentDidMount() {
    }

    override fun componentWillUnmount() {

    }

    override fun loadView(): View {
        return this
    }

    public override fun onMeasure(wSpec: Int, hSpec: Int) {

        val incomingW = View.MeasureSpec.getSize(wSpec)
        val incomingH = View.MeasureSpec.getSize(hSpec)
        val widthMode = View.MeasureSpec.getMode(wSpec)
        val heightMode = View.MeasureSpec.getMode(hSpec)

        val desiredW = 1000
        val desiredH = 1000

        // Fall back to the desired size when the parent sets no limit
        val widthSize = if (widthMode == View.MeasureSpec.UNSPECIFIED)
            desiredW
        else
            incomingW
        val heightSize = if (heightMode == View.MeasureSpec.UNSPECIFIED)
            desiredH
        else
            incomingH

        // Any mode other than UNSPECIFIED takes the parent size as it is: AT_MOST 300 gives 300,
        // and UNSPECIFIED gives 1000.
        setMeasuredDimension(widthSize, heightSize)
    }

    fun update(gv: GView, def: RectDef) {

        // A null corner radius gives square corners.
        mDrawable.cornerRadius = AppGlobals.dpToPx(def.cornerRadius?.toDouble() ?: 0.0)
        mDrawable.fillPaint.setStyle(Paint.Style.FILL)
        mDrawable.fillPaint.setColor(ViewCompatHelpers.toUIColor(def.color))

        // The bounds follow the layout size rather than the measured view size, so the rectangle
        // can be smaller than the view.
        val boundsWidth = AppGlobals.dpToPx(gv.layout.size.width)
        val boundsHeight = AppGlobals.dpToPx(gv.layout.size.height)

        mDrawable.bounds.set(0f, 0f, boundsWidth, boundsHeight)

        // With a border the stroke is enabled; without one hasStroke is reset, so a removed border
        // stops being drawn.
        def.border?.let { border ->

            mDrawable.hasStroke = true
            mDrawable.strokePaint.setStyle(Paint.Style.STROKE)
            mDrawable.strokePaint.setColor(ViewCompatHelpers.toUIColor(border.color))
            mDrawable.strokePaint.strokeWidth = AppGlobals.dpToPx(border.lineWidth)

        } ?: run {
            mDrawable.hasStroke = false
        }

        // Needed so the drawable is redrawn with the new values.
        this.invalidate()
    }

}
