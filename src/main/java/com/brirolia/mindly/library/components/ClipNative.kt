/*
 * Hosts a clipped child view and confines its drawing to a rectangle. adapt stores the node and
 * its ClipGV layout, then update shifts the clipped content to the origin, sizes the pixel clip
 * rectangle and renders through the holder. dispatchDraw applies that rectangle, and onMeasure
 * lays out children through the same holder.
 */
package com.brirolia.mindly.library.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import app.ui.Settings2 as AppGlobals
import app.ui.model.event.Dispatcher
import app.ui.model.event.NoopCompanion
import app.view.compat.getStore
import app.view.compat.measureAndLayoutChild
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.ClipGV
import com.brirolia.mindly.library.generated.GClipper
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GViewNode
import com.brirolia.mindly.library.other.GComponentHolder

class ClipNative(context: Context) : CompositeView(context), GNativeComponent {

    private var node: GViewNode? = null
    private val holder = GComponentHolder()
    private var clipper: ClipGV? = null

    /**
     * Clip bounds in pixels with origin (0, 0); it stays empty, so children draw nothing, until
     * update finds both a node and a clip view.
     */
    private var clipRect = Rect()

    override fun loadView(): View {
        return this
    }

    override fun observe(action: Action) {
    }

    /**
     * A layout that is not a ClipGV leaves clipper null, so update returns early and onMeasure
     * skips child layout.
     */
    override fun adapt(newNode: GViewNode) {
        Dispatcher.FACTORY.startTimer(TAG, "adapt")

        clipper = newNode.view.layout as? ClipGV
        this.node = newNode

        update()
        Dispatcher.FACTORY.stopTimer(TAG, "adapt")
    }

    override fun componentDidMount() {
        holder.mount(this)
    }

    override fun componentWillUnmount() {
        holder.unmount()
    }

    /**
     * save and restoreToCount bracket the clip so that it limits only the children and not any
     * drawing that follows.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val startCoord = canvas.save()
        canvas.clipRect(clipRect)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(startCoord)
    }

    /**
     * Takes the given size as is: an AT_MOST spec throws, while EXACTLY and UNSPECIFIED specs pass
     * their size through.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val parentWidth: Int
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST) {
            throw Exception("ClipNative size not specified")
        } else {
            parentWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        }
        val parentHeight: Int
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST) {
            throw Exception("ClipNative size not specified")
        } else {
            parentHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        }

        // A local copy lets the mutable property be smart-cast after the null check.
        val clipper = clipper
        if (clipper == null) {
            setMeasuredDimension(parentWidth, parentHeight)
            return
        }

        var child: View
        for (i in 0 until childCount) {
            child = getChildAt(i)
            measureAndLayoutChild(child, holder)
        }

        setMeasuredDimension(parentWidth, parentHeight)
    }

    /**
     * Needs both a node and a clip view; without either, the clip rectangle and the rendered
     * content are left untouched.
     */
    fun update() {
        val node = node
        val clipper = clipper
        val clipped = if (clipper != null) clipper.clipView else null
        node ?: return
        clipped ?: return
        val compositeComponent = NoopCompanion.getStore(clipped.view.context)
        val clippedNode = GView(clipped.view)
        // Shift the clipped content so that the clip area's origin lands at (0, 0)
        val negOrigin = clipped.area.origin.negate()
        // For example, a clip origin of (10, 20) and a frame centre of (30, 40) give an offset of
        // (20, 20).
        clippedNode.offset = negOrigin.plus(clippedNode.frame.center)

        // Clip context for the child, built from this node's clip and the shifted child's bounds.
        val nodeContext = GClipper.clipForChild(
            node.clip, clippedNode.bounds, null, null
        )

        // dpToPx converts the area size and toInt truncates the fraction, so 99.7 becomes 99.
        val width = AppGlobals.dpToPx(clipped.area.size.width).toInt()
        val height = AppGlobals.dpToPx(clipped.area.size.height).toInt()
        clipRect.set(0, 0, width, height)

        // Rendering happens only after the offset and the clip rectangle are set, and it passes
        // the node context built above.
        holder.render(clippedNode, node, compositeComponent, nodeContext)
    }

    companion object {
        const val TAG : String = "ClipNative"
    }
}
