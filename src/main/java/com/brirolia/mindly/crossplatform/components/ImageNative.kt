/*
 * Shows an image node through a single ImageView child. loadView creates and attaches that
 * ImageView. When the layout is an ImageNodeView with a def, adapt stores the node and def and
 * passes the new and previous defs to update, which sets the bitmap on every call. onMeasure sizes
 * to the parent spec, using 1000 on any unconstrained axis, and measures the children.
 */
package com.brirolia.mindly.crossplatform.components

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.animation.model.ImageNodeView
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.crossplatform.generated.ImageDef
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GViewNode

class ImageNative: CompositeView, GNativeComponent {
    private var def: ImageDef? = null
    private var node: GViewNode? = null

    /**
     * Stays null until loadView runs, and update's safe call skips the bitmap until then.
     */
    private var imageView: ImageView? = null

    constructor(ctx: Context) : super(ctx)

    override fun loadView(): View {
        imageView = ImageView(context)
        addView(imageView)
        return this
    }

    override fun adapt(newNode: GViewNode) {
        val gv = newNode.view
        val nv = gv.layout as? ImageNodeView
        val newDef = nv?.def
        if (newDef != null) {
            val oldDef = def
            node = newNode
            def = newDef
            update(gv, newDef, oldDef)
        }
    }

    override fun onMeasure(wSpec: Int, hSpec: Int) {
        var w = 1000
        var h = 1000
        if (MeasureSpec.getMode(wSpec) != MeasureSpec.UNSPECIFIED) {
            w = MeasureSpec.getSize(wSpec)
        }
        if (MeasureSpec.getMode(hSpec) != MeasureSpec.UNSPECIFIED) {
            h =  MeasureSpec.getSize(hSpec)
        }

        for (i in 0 until childCount) {
            val childView = getChildAt(i)

            measureChild(childView, w, h)
        }

        setMeasuredDimension(w, h)
    }

    fun update(gv: GView, def: ImageDef, oldDef: ImageDef?)
    {
        val native = def.image
        // The comparison with the previous image only decides whether the log line prints; the
        // bitmap below is set either way.
        if (native != oldDef?.image) {
            println("UPDATE image $oldDef")
        }
        imageView?.setImageBitmap(def!!.image)
    }

    override fun componentDidMount() {}

    override fun componentWillUnmount() {}
}
