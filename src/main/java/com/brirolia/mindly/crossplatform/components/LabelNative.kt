/*
 * Shows a label node as one LetterSpacingTextView. loadView creates it non-focusable with letter
 * spacing 1.3 and adds it to this component. adapt stores the node and LabelDef when the layout is
 * a LabelView with a def, then calls update with the new and previous defs. update touches only
 * the text attributes that differ; on the first call, with no previous def, each attribute is
 * compared against null or a -1 size.
 */
package com.brirolia.mindly.crossplatform.components

import android.content.Context
import android.util.TypedValue
import android.view.View
import app.animation.model.LabelView
import app.ui.Settings2 as AppGlobals
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.base.LetterSpacingTextView
import com.brirolia.mindly.crossplatform.generated.LabelDef
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GViewNode
import com.brirolia.mindly.util.CustomFont
import app.view.compat.toUIColor

class LabelNative: CompositeView, GNativeComponent {
    var def: LabelDef? = null
    var node: GViewNode? = null

    var textView: LetterSpacingTextView? = null

    constructor(ctx: Context) : super(ctx)

    override fun loadView(): View {
        this.textView = LetterSpacingTextView(context)
        this.textView?.apply {
            isFocusable = false
            setCustomLetterSpacing(1.3f)
            addView(this )
        }
        return this
    }

    override fun adapt(newNode: GViewNode) {
        val gv = newNode.view
        val lv = gv.layout as? LabelView
        val newDef = lv?.def
        if (newDef != null) {
            val oldDef = def
            node = newNode
            def = newDef
            update(gv, newDef, oldDef)
        }

    }

    fun namedCustomFont(name: String): CustomFont {
        // The match is exact and case-sensitive: "avenir" gives the heavy face, while "Avenir", an
        // empty string or any other name gives the medium one.
        return if (name == "avenir") {
            CustomFont.AVENIR_HEAVY
        } else {
            CustomFont.AVENIR_MEDIUM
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

    fun update(gv: GView, def: LabelDef, oldDef: LabelDef?)
    {
        textView?.let {
            if (oldDef?.text != def.text) {
                it.setText(def.text)
            }
            if (oldDef?.color != def.color) {
                it.setTextColor(def.color.toUIColor())
            }
            // Compares oldDef's font, or null when there is no previous def, against the new font.
            if ((oldDef?.font ?: null) != def.font) {
                it.typeface = namedCustomFont(def.font).typeface
            }
            // A missing previous def uses -1 points. Sizes are compared after conversion, so two
            // point sizes that convert to the same pixel value cause no reset, and an unchanged 12
            // is not reapplied.
            val oldSize = AppGlobals.ptToPx(oldDef?.fontSize?.toFloat() ?: -1f)
            val newSize = AppGlobals.ptToPx(def.fontSize.toFloat())
            if (oldSize != newSize) {
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize.toFloat())
            }
        }
    }

    override fun componentDidMount() {}

    override fun componentWillUnmount() {}
}
