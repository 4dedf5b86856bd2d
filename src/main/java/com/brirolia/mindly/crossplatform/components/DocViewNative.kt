/*
 * Shows an idea node as a document tile. adapt stores the node and IdeaViewDef whenever the layout
 * is an IdeaViewLayout and refreshes on every such call, without comparing against the previous
 * def. update copies the idea's fields into a DocumentSummary, hands it to one IdeaTileView kept
 * for the component's lifetime, and re-attaches that view. onMeasure sizes to the parent spec and
 * centers each child.
 */
package com.brirolia.mindly.crossplatform.components

import android.content.Context
import android.view.View
import app.animation.model.IdeaViewLayout
import app.persistence.DocumentSummary
import app.ui.IdeaTileView
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.base.IdeaListViewItem
import com.brirolia.mindly.crossplatform.generated.IdeaViewDef
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.GViewNode

class DocViewNative: CompositeView, GNativeComponent {
    private var def: IdeaViewDef? = null
    private var node: GViewNode? = null
    /**
     * Created once per component and reused, so each update reconfigures the same tile instead of
     * building a new one.
     */
    private val ideaView: IdeaListViewItem = IdeaTileView()

    constructor(ctx: Context) : super(ctx)

    override fun loadView(): View {
        return this
    }

    override fun adapt(newNode: GViewNode) {
        val iv = newNode.view.layout as? IdeaViewLayout
        val newDef = iv?.def
        if (newDef != null) {
            node = newNode
            def = newDef

            update()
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
            // Integer division: a 301-pixel width centers the child at x 150.
            setChildCenter(childView, w / 2, h/2)
        }

        setMeasuredDimension(w, h)
    }

    fun update()
    {
        val gv = node?.view
        val renderData = def
        // Nothing happens until adapt has stored both a node and a def.
        if (renderData != null && gv != null)
        {
            val idea = renderData.idea

            var dbo = DocumentSummary()
            dbo.dateCreated = idea.dateCreated
            dbo.dateModified = idea.dateModified
            dbo.title = idea.text
            dbo.summary = idea.color
            dbo.thumbnail = idea.image
            dbo.settings = idea.iconImage
            dbo.hasPreview = idea.hasWebLink
            dbo.isLocked = idea.hasNote
            dbo.nodeCount = idea.itemCount
            ideaView.setIdeaProxy(dbo)
            // Subviews are cleared before addView because Android rejects adding a child that
            // still has a parent.
            removeSubviews()
            addView(ideaView)
        }
    }

    override fun componentDidMount() {}

    override fun componentWillUnmount() {}
}
