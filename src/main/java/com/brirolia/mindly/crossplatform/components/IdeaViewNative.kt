/*
 * Shows an idea node as an IdeaView. The constructor picks the toolbar size from whether the
 * device is a tablet and counts the instance in DockCounter. adapt stores the node and IdeaViewDef
 * when the layout is an IdeaViewLayout, and calls update only when the def differs from the stored
 * one. update pushes the idea's fields into the IdeaView, applies its state and shadow mode,
 * re-attaches it and scales this whole component. onMeasure sizes to the parent spec and centers
 * children.
 */
package com.brirolia.mindly.crossplatform.components

import android.content.Context
import android.graphics.PointF
import android.view.View
import app.animation.model.IdeaViewLayout
import app.ui.dock.state.DockCounter
import app.animation.ToolbarSize
import app.ui.Settings2 as AppGlobals
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.base.IdeaView
import com.brirolia.mindly.crossplatform.generated.IdeaViewDef
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.GViewNode

class IdeaViewNative: CompositeView, GNativeComponent {
    private var def: IdeaViewDef? = null
    private var node: GViewNode? = null
    private val ideaView: IdeaView

    constructor(ctx: Context) : super(ctx) {
        val tbh = if (AppGlobals.isTablet()) ToolbarSize.HOME_TABLET else ToolbarSize.HOME_PHONE_VERT
        ideaView = IdeaView(tbh)
        // Incremented once per constructed instance; nothing in this class decrements it.
        DockCounter.count+=1
    }

    override fun loadView(): View {
        return this
    }

    override fun adapt(newNode: GViewNode) {
        val iv = newNode.view.layout as? IdeaViewLayout
        val newDef = iv?.def
        if (newDef != null) {
            val oldDef = def
            node = newNode
            def = newDef

            if (newDef != oldDef) {
                update()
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
            // Centering uses float halves, so a 301-pixel width puts the child at x 150.5.
            setChildCenter(childView, PointF(0.5f * w, 0.5f * h))
        }

        setMeasuredDimension(w, h)
    }

    fun update()
    {
        val gv = node?.view
        val renderData = def
        if (renderData != null && gv != null)
        {
            val idea = renderData.idea

            val dateCreated = idea.dateCreated
            val dateModified = idea.dateModified
            val text = idea.text
            val color = idea.color
            val image = idea.image
            val iconImage = idea.iconImage
            val hasNote = idea.hasNote
            val hasWebLink = idea.hasWebLink
            val itemCount = idea.itemCount

            // Group and idea ids are set to null and isPinned to false on every update.
            val groupId = null

            ideaView.groupId = groupId
            ideaView.ideaId = null
            ideaView.text = text
            ideaView.iconSet = iconImage
            ideaView.hasIcon = hasNote
            ideaView.highlighted = hasWebLink
            ideaView.baseColor = color
            ideaView.image = image
            ideaView.isPinned = false
            // A count of 0 gives hasChildren false; a count of 3 gives true with childCount 3.
            ideaView.hasChildren = itemCount > 0
            ideaView.childCount = itemCount
            ideaView.startDate = dateCreated
            ideaView.endDate = dateModified
            // applyState runs after every field is assigned, so it sees the complete new values.
            ideaView.applyState()
            ideaView.setShadowMode(renderData.shadowMode)
            removeSubviews()
            addView(ideaView)

            // Scale applies to this component and its children together; a scale of 0.5 halves
            // both axes.
            setScaleX(renderData.scale.toFloat())
            setScaleY(renderData.scale.toFloat())
        }
    }

    override fun componentDidMount() {}

    override fun componentWillUnmount() {}
}
