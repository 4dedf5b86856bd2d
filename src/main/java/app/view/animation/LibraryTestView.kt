/*
 * Shows a RenderViewGroup that lays out its content as a ButtonGridNode built from the given size.
 * The init block creates and adds the render group, gives it the layout factory, flags it for
 * layout and requests a layout pass. onMeasure then measures the group against the full area and
 * positions it at 0,0.
 */
package app.view.animation

import android.content.Context
import android.view.View
import app.observe.RenderViewGroup
import app.ui.model.event.ContextBinder
import app.ui.model.event.Size
import com.brirolia.mindly.base.CompositeView

class LibraryTestView(ctx: Context): CompositeView(ctx) {

    override fun onActivate() {
    }

    override fun onDeactivate() {

    }


    companion object LibraryTestViewFactory {
        val TAG: String = "LibraryTestView"
    }

    object LayoutFactory: (ContextBinder, Size)-> ButtonGridNode {
        override fun invoke(node: ContextBinder, size: Size): ButtonGridNode {
            return ButtonGridNode(node, size)
        }
    }
    val rendered: RenderViewGroup

    init{
            rendered = RenderViewGroup(ctx)
        addView(rendered)
        rendered.apply {
                this.layoutFactory = LayoutFactory
                needsLayout = true
                requestLayout()
            }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An UNSPECIFIED mode carries no usable size, so 1000 is used instead; the other modes
        // take the spec's size as is.
        val w = if(View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) 1000 else View.MeasureSpec.getSize(widthMeasureSpec)
        val h = if(View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) 1000 else View.MeasureSpec.getSize(heightMeasureSpec)

        //layout:
        measureChild(rendered, w, h)
        setChildPosition(rendered, 0, 0)

        // The background is set on every measure pass, before the final dimensions are recorded.
        setBackgroundColor(0xff00ffff.toInt())
        setMeasuredDimension(w, h)
    }

}
