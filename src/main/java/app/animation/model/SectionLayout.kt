/*
 * Builds the views for one section by computing its layout once from the definition and width,
 * then producing an optional header view and a content view, each placed at its computed frame's
 * center. Supplied callbacks are split two ways: header callbacks, whose editing handlers are
 * wrapped by FrameMapper with the header frame, and content callbacks that keep only the big-adder
 * actions. Each view gets its own child context under the bound node.
 */
package app.animation.model

import app.ui.model.event.ContextBinder
import app.ui.model.event.GContext
import app.ui.model.event.FrameMapper
import app.ui.model.event.ViewListProvider
import app.view.compat.letIfNotNull
import app.view.compat.bindContext
import app.view.compat.toGView
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GView

class SectionLayout(node: ContextBinder, def: SectionViewDef, width: Double, private val callbacks: SectionCallbacks? = null) : ViewListProvider {

    val node: GContext = bindContext(node)
    @JvmField val definition = def
    /**
     * Computed once at construction; size and every frame used by getViews come from it, so a
     * different width needs a new SectionLayout.
     */
    @JvmField val layout = SectionLayout2.create(width, def)
    override val size = layout.size

    override val context get() = node

    /**
     * Keeps only the big-adder tap and long-click handlers.
     */
    private object ContentMapper : (SectionCallbacks) -> SectionContentCallbacks {
        override fun invoke(cbk: SectionCallbacks): SectionContentCallbacks =
                SectionContentCallbacks(cbk.bigAdderTapped, cbk.bigAdderLongClick)
    }

    override fun getViews(): GArrayList<GView> {
        val views = arrayListOf<GView>()
        // A header view is added only when the definition has a header and the layout produced a
        // header frame.
        definition.header?.also { header ->
            layout.headerFrame?.also { headerFrame ->
                // Editing callbacks report frames relative to the header frame
                val mappedCbk = callbacks.letIfNotNull { cbk ->
                    FrameMapper(cbk.onEditingBegan, headerFrame).run {
                        val begin = this
                        FrameMapper(cbk.onEditingEnded, headerFrame).run {
                            val end = this

                            SectionHeaderCallbacks(cbk.onSectionTitleChanged, begin, end)
                        }
                    }
                }
                toGView(SectionHeader(node.child("section-header"), header, size.width, mappedCbk)).apply {
                    offset = headerFrame.center
                    views.add(this)
                }
            }
        }

        val contentCbks = callbacks.letIfNotNull(ContentMapper)
        toGView(SectionContentView(node.child("section-content"), definition.content, size.width, contentCbks)).apply {
            // The qualified this reaches this class's layout, since inside apply an unqualified
            // name could resolve to a member of the view.
            offset = this@SectionLayout.layout.contentFrame.center
            // Content shrinks as cardModeProgress grows: progress 0.25 gives scale 0.75, and 1
            // gives scale 0.
            scale = 1 - definition.content.cardModeProgress
            views.add(this)
        }

        // The header, when present, precedes the content in the returned list.
        return GArrayList(views)
    }
}
