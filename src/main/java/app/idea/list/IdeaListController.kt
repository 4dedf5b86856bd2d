/*
 * Builds the home list's single gesture-detector view and routes each gesture either to the
 * NewHomeViewDef callbacks or, as actions, to the list's component node. getViews creates closures
 * over ideaList. Taps hit-test an idea and pass its docIdentifier on, pans and scrolls pass
 * straight through, and long presses start, move, end or cancel a drag. A long press that begins
 * on an idea reports an idea drag, and one that begins on a section header dispatches
 * SectionDragStarted. Later phases choose between section actions and idea callbacks by whether a
 * section is currently dragged.
 */
package app.idea.list

import app.animation.model.SectionDeleteChoiceNeeded
import app.animation.model.SectionDragCancelled
import app.animation.model.SectionDragStarted
import app.animation.model.SectionDragUpdated
import app.animation.model.SectionHeader
import app.animation.model.SectionWithAnchor
import app.animation.model.TimingPeriod
import app.ui.model.event.ContextBinder
import app.ui.model.event.Defaults
import app.ui.model.event.GContext
import app.ui.model.event.LongClickEvent
import com.brirolia.mindly.library.generated.GestureState
import app.ui.model.event.NodeSource
import app.ui.model.event.PanEvent
import app.ui.model.event.ScrollEvent
import app.ui.model.event.Size
import app.ui.model.event.ViewListProvider
import app.view.compat.ViewCompatHelpers
import shared.common.extensions.getDraggedSectionName
import shared.common.extensions.getTouchedIdea
import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState
import com.brirolia.mindly.crossplatform.generated.IdeaListGV
import com.brirolia.mindly.crossplatform.generated.SectionDragEnding
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GestureDetectorGV

/**
 * Controller for Home screen
 */
class IdeaListController(
    node: ContextBinder,
    private val definition: NewHomeViewDef,
    override val size: Size
) : ViewListProvider, NodeSource {
    /**
     * Bound once from node; ideaList below is built on this context's "list" child, so state must
     * be initialised first, which declaration order ensures.
     */
    val state: GContext = ViewCompatHelpers.bindContext(node)
    @JvmField val ideaList: IdeaListGV = IdeaListGV(state.child("list"), definition.input, size)

    override val context: GContext
        get() = state

    /**
     * Builds new handler closures on every call and returns a one-element list holding the gesture
     * detector; the closures read ideaList's layout when a gesture fires, not when the views are
     * built.
     */
    override fun getViews(): GArrayList<GView>
        {
            val list = mutableListOf<GView>()
            val ideaListGV = ideaList


            // A tap that hits no idea does nothing; a hit passes its docIdentifier, and
            // onDrillDown must be non-null or the !! throws.
            val onDrillDown: (GPoint) -> Unit = { p: GPoint ->
                val touched = ViewCompatHelpers.getTouchedIdea(ideaListGV, p)
                touched?.let { definition.onDrillDown!!(it.docIdentifier) }
            }

            // Same hit test as onDrillDown, but the identifier goes to onEdit.
            val onEdit: (GPoint) -> Unit = { p: GPoint ->
                val touched = ViewCompatHelpers.getTouchedIdea(ideaListGV, p)
                touched?.let { definition.onEdit!!(it.docIdentifier) }
            }

            // Pan and scroll events skip hit testing; their callbacks must be set as well, or the
            // !! throws.
            val onPan: (PanEvent) -> Unit = { event: PanEvent -> definition.onPan!!(event) }
            val onScroll: (ScrollEvent) -> Unit = { event: ScrollEvent -> definition.onScroll!!(event) }

            val onLongClick: (LongClickEvent) -> Unit = handler@{ event: LongClickEvent ->
                val p = event.point
                val layoutResult = ideaListGV.layoutResult
                // Handle-sized rect centred on the touch, e.g. a 40x40 handle at (100, 200) spans
                // (80, 180) to (120, 220); its centre is what idea drag updates and ends report.
                val dragRect = layoutResult.metrics.contentMetrics.handleSize.toRect().withCenter(p)
                // True while a section is dragged, so END, FINISH and CANCELLED drive the section
                // drag; otherwise they take the definition callbacks of an idea drag.
                val sectionDeletionEnabled = ideaListAllowed()

                if (DebugLog.DEBUG_ENABLED) {
                    DebugLog.log("handleLongClickEvent", "point", p)
                }

                // States other than these four fall through with no action.
                when (event.state) {
                    GestureState.began -> {
                        // An idea hit takes precedence; section headers are searched only when no
                        // idea is under the point.
                        val touched = ViewCompatHelpers.getTouchedIdea(ideaListGV, p)
                        if (touched != null) {
                            if (DebugLog.DEBUG_ENABLED) {
                                DebugLog.log("onLongClick", "touchedIdea.text", touched.text)
                            }
                            definition.onDragStart!!(DragStartEvent(touched, dragRect, event.nativeEvent))
                        } else {
                            // if the touch event didn't hit an idea, look through sections to see if it hit a section header
                            val viewPoint = p.offsetY(ideaListGV.listState.scrollOffset)
                            var sectionDetails: SectionWithAnchor? = null
                            // Sections are tested in layout order and the loop stops at the first
                            // header hit, so where headers overlap the earliest section wins.
                            for (section in layoutResult.sections) {
                                val sectionRect = layoutResult.getSectionRectByName(section.definition.identifier)
                                if (sectionRect != null) {
                                    val sectionPoint = viewPoint.toRectLocal(sectionRect)
                                    val header = section.definition.header
                                    val headerRect = section.layout.headerFrame
                                    // A section counts only if both coordinate conversions give a
                                    // point and it has both a header and a header frame.
                                    if (sectionPoint != null && (header != null && headerRect != null)) {
                                        // convert point to header space and test for touch
                                        val headerPoint = sectionPoint.toRectLocal(headerRect)
                                        if (headerPoint != null) {
                                            // the header view definition is built but not kept
                                            SectionHeader(
                                                ideaListGV.componentNode.child("TODO: ANRA"),
                                                header,
                                                headerRect.size.width
                                            )
                                            // The anchor is the point relative to the section
                                            // origin, e.g. view point (30, 120) in a section at
                                            // (0, 100) gives (30, 20).
                                            sectionDetails = SectionWithAnchor(section.definition.identifier, viewPoint - sectionRect.origin)
                                        }
                                    }
                                }
                                // break from loop if we have found a match
                                if (sectionDetails != null) break
                            }
                            sectionDetails?.let {
                                // Dispatched with the raw touch point p, not the scroll-shifted
                                // viewPoint used for the hit test.
                                val period = TimingPeriod(1.0)
                                dispatch(SectionDragStarted(it.key, p, it.anchor, period))
                            }
                        }
                    }

                    // During a section drag, END moves the section; otherwise it reports an idea
                    // drag update at the rect centre.
                    GestureState.changed -> {
                        if (sectionDeletionEnabled) {
                            dispatch(SectionDragUpdated(p, TimingPeriod(1.0)))
                        } else {
                            definition.onDragUpdate!!(DragUpdateEvent(dragRect.center))
                        }
                    }

                    // Over the delete hole, a delete choice is asked from a 50x50 rect centred on
                    // the hole's anchor; otherwise the drag ends with a 0.2 period.
                    GestureState.ended -> {
                        if (sectionDeletionEnabled) {
                            // With no dragged section name, or a drag not over the hole, control
                            // falls through to the ordinary SectionDragEnding.
                            ViewCompatHelpers.getDraggedSectionName(ideaListGV)?.let {
                                if (ideaListGV.layoutResult.isDragOverHole) {
                                    // convert dragged section head to deletion hole
                                    val deleteRect = Size(50.0, 50.0).toRect()
                                        .withCenter(ideaListGV.layoutResult.basic.origin)
                                    // E.g. hole origin (200, 300) gives a rect from (175, 275) to
                                    // (225, 325); return@handler then skips SectionDragEnding, so
                                    // only the delete choice is dispatched.
                                    dispatch(SectionDeleteChoiceNeeded(it, deleteRect))
                                    return@handler
                                }
                            }
                            // default behavior for handling dragging section dropped
                            dispatch(SectionDragEnding(TimingPeriod(0.2)))
                        } else {
                            // The canceled flag, false here and true below, is the only difference
                            // idea callbacks see between a drop and an abort.
                            definition.onDragEnd!!(DragEndEvent(dragRect.center, false))
                        }
                    }

                    GestureState.cancelled -> {
                        if (sectionDeletionEnabled) {
                            dispatch(SectionDragCancelled(TimingPeriod(1.0)))
                        } else {
                            definition.onDragEnd!!(DragEndEvent(dragRect.center, true))
                        }
                    }
                }
            }

            // create the detector view and return the full set of subviews
            val gestureDetector = ViewCompatHelpers.toGView(
                GestureDetectorGV(
                    ideaListGV, onDrillDown, onEdit, onLongClick, null, onPan, onScroll
                )
            )
            // The offset depends on the converted view's frame, so it can only be set after
            // toGView.
            gestureDetector.offset = Defaults.ORIGIN.plus(gestureDetector.frame.center)
            list.add(gestureDetector)
            return GArrayList<GView>(list)
        }

    /**
     * Builds a fresh SelectionCheckAction on each call; every long-press phase reads the result,
     * and changed, ended and cancelled use it to pick between the section and idea paths.
     */
    private fun ideaListAllowed(): Boolean {
        return SelectionCheckAction(this).hasDraggedSection()
    }

    /**
     * Section actions all go through here; the cast throws ClassCastException if the node returns
     * another state type.
     */
    fun dispatch(action: Action): IdeaListComponentState {
        return ideaList.componentNode.dispatch(action) as IdeaListComponentState
    }
}
