/*
 * Shows the image named by ResponsiveImageDef.normalImage as an icon button inside this view.
 * adapt rebuilds the button only when the def differs from the stored one, by equals. update
 * removes the subviews and adds the new button. onMeasure uses the parent's sizes, or 1000 where
 * the parent sets no limit, and passes those values to each child.
 */
package com.brirolia.mindly.crossplatform.components

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import app.animation.model.ResponsiveImageLayout
import app.idea.list.AppResources
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.crossplatform.generated.ResponsiveImageDef
import com.brirolia.mindly.highlights.CustomButton
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.GViewNode

class ResponsiveImageNative(context: Context) : CompositeView(context), GNativeComponent {
    private var def: ResponsiveImageDef? = null
    private var node: GViewNode? = null

    override fun componentDidMount() {

    }

    override fun componentWillUnmount() {

    }

    override fun loadView(): View {
        return this
    }

    override fun adapt(newNode: GViewNode) {
        // Nodes of another layout type or without a def are ignored.
        val typedNode = newNode.view.layout as? ResponsiveImageLayout ?: return
        val newDef = typedNode.def ?: return

        val old = this.def

        node = newNode
        def = newDef

        // old is null on the first adapt, so the first valid def always builds the button.
        if(old != newDef) {
            update(newDef)
        }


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

        // Measure children

        val count = childCount
        for (i in 0 until count) {
            measureChild(getChildAt(i), widthSize, heightSize)
        }

        setMeasuredDimension(widthSize, heightSize)
    }

    fun update(def: ResponsiveImageDef) {

        // The image must be registered: a null lookup result throws NullPointerException here.
        val imageDef = AppResources.getImageDef(def.normalImage)!!

        val image = BitmapDrawable(this.resources, imageDef.image)
        val button = CustomButton.IconButton(image, image, 0)

        // Only supporting one button at this point..
        removeSubviews()

        // Added after removeSubviews, so a changed def replaces the button rather than adding
        // another.
        this.addView(button)
    }

}
