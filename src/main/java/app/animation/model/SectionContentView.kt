/*
 * Builds the child views of one section's content: an optional big adder button, one idea view per
 * visible item, fading info blocks, and small dock markers. Geometry comes from a
 * SectionContentLayout, which the first constructor creates from a width and the definition and
 * the second receives ready-made with its size. getViews reads def.progress, def.animation and
 * def.focusPoint to scale and fade these views, and it picks the idea or dock nearest the focus
 * point to decide which dock is highlighted. Each stage sits between paired Dispatcher timers
 * inside an outer "subviews" timer.
 */
package app.animation.model

import app.ui.model.event.ContextBinder
import app.ui.model.event.Dispatcher
import app.ui.model.event.GContext
import app.ui.model.event.LongClickEvent
import app.ui.model.event.Rect2
import app.ui.model.event.Size
import app.ui.model.event.ViewListProvider
import app.idea.list.DropZone
import app.view.compat.bindContext
import app.view.compat.letIfNotNull
import app.view.compat.toGView
import com.brirolia.mindly.crossplatform.generated.IdeaViewDef
import com.brirolia.mindly.crossplatform.generated.ResponsiveImageDef
import com.brirolia.mindly.crossplatform.generated.SmallDockDef
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GestureDetectorGV
import com.brirolia.mindly.library.generated.WrapperGV

class SectionContentView : ViewListProvider {
    private val node: GContext
    private val def: SectionContentViewDef
    private val callbacks: SectionContentCallbacks?
    private val viewport: IdeaSectionMetrics
    private val layout: SectionContentLayout
    override val size: Size

    /**
     * The layout is built from the width, the big-adder flag, the item count, progress and
     * card-mode progress; size and the viewport width both come from the layout's content size.
     */
    constructor(
        node: ContextBinder,
        def: SectionContentViewDef,
        width: Double,
        callbacks: SectionContentCallbacks? = null
    ) {
        val layout = SectionContentLayout.create(
            width,
            def.hasBigAdder,
            def.items.size(),
            def.progress,
            def.cardModeProgress
        )
        this.node = bindContext(node)
        this.def = def
        this.callbacks = callbacks
        viewport = IdeaSectionMetrics(layout.contentSize().width)
        this.layout = layout
        size = this.layout.contentSize()
    }

    /**
     * Takes an already bound context and a prebuilt layout; viewport width and size come from the
     * passed size, not from the layout.
     */
    constructor(
        node: GContext,
        def: SectionContentViewDef,
        callbacks: SectionContentCallbacks?,
        layout: SectionContentLayout,
        size: Size
    ) {
        this.node = node
        this.def = def
        this.callbacks = callbacks
        viewport = IdeaSectionMetrics(size.width)
        this.layout = layout
        this.size = size
    }

    override val context: GContext get() = node

    override fun getViews(): GArrayList<GView> {
        Dispatcher.startTimer("SectionContentGV", "subviews")
        // Used only later, to fade the info blocks out as it approaches 0.75.
        val progress = def.progress
        // With a dock-mode animation this uses its progress, inverted when there is no focus
        // point. For example, a progress of 0.3 with no focus point gives 0.7. Without the
        // animation it is 0 with no focus point and 1 with one.
        val dockMode = def.animation.let { animation ->
            when (animation) {
                is IdeaListDockModeAnimation -> (if (def.focusPoint == null) 1 - animation.timing.progress else animation.timing.progress).toDouble()
                else -> (if (def.focusPoint == null) 0.0 else 1.0)
            }
        }

        val items = mutableListOf<GView>()

        Dispatcher.startTimer("SectionContentGV", "subviews-bigadder")
        // Present only when the layout counts at least one big adder, placed at the left offset on
        // the first row.
        val bigAdderOrigin: GPoint? = if (layout.bigAdderCount > 0) GPoint(layout.metrics.leftOffset, layout.firstRow) else null
        if (bigAdderOrigin != null) {
            // Scale is interpolated between 1.0 and 0.7 by dockMode.
            val scaleVal = Interpolation.lerp(dockMode, 1.0, 0.7)
            Dispatcher.startTimer("SectionContentGV", "subviews-bigadder-suspect-1")
            // With no callbacks or no handler set, the safe calls make taps and long clicks do
            // nothing.
            val onTapped: (GPoint) -> Unit = { _ -> callbacks?.bigAdderTapped?.invoke() }
            val onLongClick: (LongClickEvent) -> Unit = { _ -> callbacks?.bigAdderLongClick?.invoke() }
            Dispatcher.stopTimer("SectionContentGV", "subviews-bigadder-suspect-1")
            Dispatcher.startTimer("SectionContentGV", "subviews-bigadder-suspect-2")
            val adderImage = ResponsiveImageLayout(
                node.child("adder"),
                ResponsiveImageDef("plus_button", "plus_button_active")
            )
            Dispatcher.stopTimer("SectionContentGV", "subviews-bigadder-suspect-2")
            Dispatcher.startTimer("SectionContentGV", "subviews-bigadder-suspect-3")
            // The gesture detector wraps the image, and the wrapper is what gets scaled, so the
            // touch area scales with it.
            val wrapper = WrapperGV(
                GestureDetectorGV(
                    wrappedView = adderImage,
                    onTap = onTapped,
                    onLongClick = onLongClick
                )
            )
            Dispatcher.stopTimer("SectionContentGV", "subviews-bigadder-suspect-3")
            val scaled = wrapper.withScale(scaleVal)
            val gv = toGView(scaled)
            gv.offset = bigAdderOrigin
            items.add(gv)
        }

        // Nearest idea or dock to the focus point, kept only if closer than the metrics' padding
        val focus: FocusObject? = def.focusPoint.letIfNotNull { p ->
            var bestIdeaDistance = Double.MAX_VALUE
            // Keeps the idea whose element position is closest; the strict comparison keeps the
            // first index on ties.
            var bestIdea: Pair<Rect2, Int>? = null
            for (ideaIndex in 0 until layout.ideas) {
                val pt = layout.elementPosition(ideaIndex)
                val distance = PointMath.distance(p, pt)
                if (distance < bestIdeaDistance) {
                    bestIdea = layout.rectAt(pt) to ideaIndex
                    bestIdeaDistance = distance
                }
            }
            var bestDistance = Double.MAX_VALUE
            var bestFocus: FocusObject? = null
            if (bestIdea != null) {
                // The winner's distance is remeasured from its rect center, and that becomes the
                // baseline a dock must beat.
                val bestIdeaDist = PointMath.distance(bestIdea.first.center, p)
                if (bestIdeaDist < Double.MAX_VALUE) {
                    bestFocus = FocusObject(
                        address = IdeaAddress("", bestIdea.second),
                        frame = bestIdea.first
                    )
                    bestDistance = bestIdeaDist
                }
            }
            var bestDockDistance = Double.MAX_VALUE
            var bestDock: Pair<Rect2, Int>? = null
            for (dockIndex in 0 until layout.docks) {
                val dockPoint = layout.currentDockPosition(dockIndex)
                val dockPointDistance = PointMath.distance(p, dockPoint)
                if (dockPointDistance < bestDockDistance) {
                    // A dock's frame is a fixed 30 by 30 square centred on its current position.
                    bestDock = Size(30.0, 30.0).toRect().withCenter(dockPoint) to dockIndex
                    bestDockDistance = dockPointDistance
                }
            }
            if (bestDock != null) {
                val dockDistance = PointMath.distance(bestDock.first.center, p)
                // A dock replaces the idea only when strictly closer, so ties favour the idea.
                if (dockDistance < bestDistance) {
                    bestFocus = FocusObject(
                        address = AdderAddress("", bestDock.second),
                        frame = bestDock.first
                    )
                    bestDistance = dockDistance
                }
            }
            // Focus survives only inside the metrics' padding; with padding 20, an idea at 25 and
            // a dock at 12, the dock wins, and if both were 20 or more the result would be null.
            // With no ideas and no docks it is also null.
            if (bestDistance < layout.metrics.padding && bestFocus != null) FocusObject(address = bestFocus.address, frame = bestFocus.frame) else null
        }
        // This timer also covers the focus search above.
        Dispatcher.stopTimer("SectionContentGV", "subviews-bigadder")

        Dispatcher.startTimer("SectionContentGV", "subviews-ideas")
        for (idx in def.items.withIndex()) {
            val item = idx.value
            val sectionSpan = layout.elementPosition(idx.index)
            // Items outside the visible range, widened by the viewport padding, get no view.
            if (!layout.isVisible(sectionSpan, viewport.padding, size.height)) continue
            val frame = layout.rectAt(sectionSpan)
            // Child keys use the idea's document identifier, so each idea keeps its own node
            // across calls.
            val ideaNode = node.child("idea-${item.idea.docIdentifier}")
            val strength = FocusStrengthKt.ideaFocusStrength(def.focusPoint, sectionSpan)
            // In dock mode the scale is interpolated toward 0.7 + 0.1 * strength, so a strength of
            // 1 gives 0.8.
            val ideaScale = Interpolation.lerp(dockMode, 1.0, 0.7 + 0.1 * strength)
            val ideaDef = IdeaViewDef(
                idea = item.idea,
                role = DropZone.listItem,
                shadowMode = item.shadowMode,
                scale = ideaScale
            )
            val ideaLayout = IdeaViewLayout(ideaNode, ideaDef, frame.size)
            val ideaView = toGView(ideaLayout)
            // Offset is the element position, while the size comes from the layout's rect.
            ideaView.offset = sectionSpan
            items.add(ideaView)
        }
        Dispatcher.stopTimer("SectionContentGV", "subviews-ideas")

        Dispatcher.startTimer("SectionContentGV", "subviews-infos")
        // Info blocks are drawn only while progress is below 0.75.
        if (progress < 0.75) {
            // Eased is the square of a lerp whose fraction is progress / 0.75; for example,
            // progress 0.375 gives a fraction of 0.5.
            val eased = Interpolation.lerp(1.0, 0.0, progress / 0.75).let { it * it }
            for (idx in def.items.withIndex()) {
                val item = idx.value
                val sectionSpan = layout.elementPosition(idx.index)
                // The block runs from three quarters of the section width past the item to the
                // right margin, vertically centred on the item with infoBlockH height.
                val x1 = sectionSpan.xCoord + (layout.metrics.sectionWidth * 0.75)
                val x2 = layout.width - layout.metrics.rightMargin
                val infoHeight = layout.infoBlockH
                val frame = Rect2.FACTORY.create(x1, sectionSpan.yCoord - infoHeight * 0.5, x2 - x1, infoHeight)
                // Skipped when the block misses the area from the origin to the layout width and
                // this view's height.
                if (!frame.intersects(Rect2.FACTORY.create(0.0, 0.0, layout.width, size.height))) continue
                val infoNode = node.child("info-${item.idea.docIdentifier}")
                val infoDef = DocumentInfoViewDef(idea = item.idea, alpha = eased)
                val detailsView = InfoView(infoNode, infoDef, frame.size)
                val gv = toGView(detailsView)
                // Unlike the idea views, the offset here is the frame centre; alpha is eased and
                // scale is 1 - eased, so eased 0.25 gives alpha 0.25 and scale 0.75.
                gv.offset = frame.center
                gv.scale = 1 - eased
                items.add(gv)
            }
        }
        Dispatcher.stopTimer("SectionContentGV", "subviews-infos")

        Dispatcher.startTimer("SectionContentGV", "subviews-docks")
        // Docks appear only when dockMode exceeds 0.1, and they use a fixed 8.0 padding plus a
        // 50.0 extra argument for visibility.
        if (dockMode > 0.1) {
            for (dockIndex in 0 until layout.docks) {
                val dockPos = layout.currentDockPosition(dockIndex)
                if (!layout.isVisible(dockPos, 8.0, size.height, 50.0)) continue
                val dockNode = node.child("dock-$dockIndex")
                // A dock is highlighted only when focus is an adder address whose beforeIdeaIndex
                // equals this dock's index; a focused idea never highlights a dock.
                val dragOver = focus.letIfNotNull { target ->
                    val adder = target.address as? AdderAddress
                    adder != null && dockIndex == adder.beforeIdeaIndex
                } ?: false
                val gv = toGView(SmallDockNode(dockNode, SmallDockDef(highlighted = dragOver)))
                gv.offset = dockPos
                // Dock scale tracks dockMode directly, so docks grow in as dock mode advances.
                gv.scale = dockMode
                items.add(gv)
            }
        }
        Dispatcher.stopTimer("SectionContentGV", "subviews-docks")
        Dispatcher.stopTimer("SectionContentGV", "subviews")
        // The list order is adder, ideas, infos, then docks.
        return GArrayList(items)
    }
}
