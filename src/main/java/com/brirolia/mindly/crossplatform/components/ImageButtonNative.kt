/*
 * Shows an image button node as one CustomButton child and forwards presses to the def's onTap
 * handler. adapt stores the node and ImageButtonViewDef when the layout is an ImageButtonNodeView,
 * and rebuilds the button only when the def differs from the stored one. The component registers
 * itself as the button's delegate, so buttonPressed is the path from a tap back to the def.
 */
package com.brirolia.mindly.crossplatform.components

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import app.animation.model.ImageButtonNodeView
import app.idea.list.AppResources
import app.ui.ButtonPressListener
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.crossplatform.generated.ImageButtonViewDef
import com.brirolia.mindly.highlights.CustomButton
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.GViewNode

class ImageButtonNative: CompositeView, GNativeComponent, ButtonPressListener {
    private var def: ImageButtonViewDef? = null
    private var node: GViewNode? = null

    constructor(ctx: Context) : super(ctx)

    override fun loadView(): View {
        return this
    }

    override fun adapt(newNode: GViewNode) {
        val gv = newNode.view
        val dv = gv.layout as? ImageButtonNodeView
        val newDef = dv?.def
        if (newDef != null) {
            val oldDef = def
            node = newNode
            def = newDef
            if (oldDef != newDef) {
                update(newDef)
            }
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
            setChildCenter(childView, PointF(0.5f * w, 0.5f * h))
        }

        setMeasuredDimension(w, h)
    }

    fun update(def: ImageButtonViewDef)
    {
        // The image is looked up by the def's normalImage; if getImageDef returns null, the !!
        // throws a NullPointerException.
        val iconBitmap = AppResources.getImageDef(def.normalImage)!!.image
        val iconDrawable: Drawable = BitmapDrawable(resources, iconBitmap)

        // the same drawable serves as both the normal and the selected state
        val button = CustomButton.IconButton(iconDrawable, iconDrawable, 0)
        button.setDelegate(this)
        // Clearing subviews first leaves one button attached after each rebuild.
        removeSubviews()
        addView(button)
    }

    override fun buttonPressed(button: CustomButton) {
        // Reads def at press time; with no def or no onTap, the press does nothing.
        def?.onTap?.let { it() }
    }

    override fun componentDidMount() {}

    override fun componentWillUnmount() {}
}
