/*
 * Builds the idea list screen from a bound context node. The constructor computes one layout of
 * all sections, and getViews turns it into positioned child views. The layout does a basic pass,
 * which SectionOrderComputer reorders, then lays out the reordered sections again. During a
 * section drag, that second pass inserts the dragged section's frame and moves the other sections
 * toward their new slots. getViews reads layoutResult and listState and adds the controls, a
 * search placeholder, the drop hole, each visible section and an optional delete confirmation.
 * Taps on these views go back to the component store through dispatch.
 */
package com.brirolia.mindly.crossplatform.generated

import app.animation.model.ActionStyle
import app.animation.model.IdeaListAddIdea
import app.animation.model.Choice
import app.animation.model.CircleGroupNode
import app.animation.model.DockIndexLookup
import app.animation.model.GridSwitchDef
import app.animation.model.IdeaListGridModeChanged
import app.animation.model.IdeaListImpactHandler
import app.animation.model.IdeaListLayout
import app.animation.model.IdeaListItemPath
import app.animation.model.IdeaListLayout2
import app.animation.model.ImageNodeView
import app.animation.model.Interpolation
import app.animation.model.ItemIndexLookup
import app.animation.model.LabelView
import app.animation.model.ListItemMarker
import app.animation.model.ListViewMode
import app.animation.model.LookupFactory
import app.animation.model.ModalChoiceNode
import app.animation.model.ResponsiveImageLayout
import app.animation.model.SectionAdditionAnimation
import app.animation.model.SectionLayout
import app.animation.model.SectionCallbacks
import app.animation.model.SectionContentViewDef
import app.animation.model.SectionDeleteConfirmationBeingAsked
import app.animation.model.SectionDragCancelled
import app.animation.model.SectionEditingChange
import app.animation.model.SectionEntryMapper
import app.animation.model.SectionKey
import app.animation.model.SectionKeyAndHeight
import app.animation.model.IdeaBasics
import app.animation.model.SectionNotifier
import app.animation.model.SectionOrderComputer
import app.animation.model.SectionRectTracker
import app.animation.model.SectionViewDef
import app.animation.model.TextAlignment
import app.animation.model.TimingPeriod
import app.idea.list.AppResources
import app.idea.list.DebugLog
import app.observe.ReadOnlyList
import app.observe.MemoizingFunction
import app.ui.Settings2 as AppGlobals
import app.ui.model.event.BoundContextNode
import app.ui.model.event.ContextBinder
import app.ui.model.event.GColor
import app.ui.model.event.GContext
import app.ui.model.event.GEdgeInsets
import app.ui.model.event.NodeSource
import app.ui.model.event.Dispatcher
import app.ui.model.event.Rect2
import app.ui.model.event.Shadow
import app.ui.model.event.Size
import app.ui.model.event.ViewListProvider
import app.ui.model.event.ViewPortion
import app.view.compat.bindContextWithKey
import app.view.compat.interpolatePoints
import app.view.compat.isSearchType
import app.view.compat.letIfNotNull
import app.view.compat.toGView
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.ClipGV
import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GestureDetectorGV
import com.brirolia.mindly.library.generated.WrapperGV
import java.util.HashMap

/**
 * A view list provider whose layout is fixed at construction from input, size and the stored
 * component state, so any state change needs a new instance to be reflected.
 */
class IdeaListGV(
  node: ContextBinder,
  input: IdeaListViewInput,
  size: Size
) : ViewListProvider, NodeSource {
  /**
   * Context node bound under the "IdeaListComponent" key; child views derive their nodes from it
   * and actions are dispatched through it.
   */
  val componentNode: GContext

  @JvmField val viewInput: IdeaListViewInput = input

  /**
   * Read from the bound node's store at construction; the cast assumes the store holds an
   * IdeaListComponentState.
   */
  val componentState: IdeaListComponentState

  /**
   * Derived from input and componentState, and supplies scroll offset, data layout, section
   * definitions, drag phase and animation to the layout pass.
   */
  val listState: IdeaListLayout2

  /**
   * Computed once in init, then read by every getViews call.
   */
  val layoutResult: IdeaListLayout

  override val size: Size = size

  override val context: GContext
    get() = componentNode

  init {
    componentNode = bindContextWithKey(node, "IdeaListComponent")
    componentState = componentNode.store.state as IdeaListComponentState
    listState = IdeaListLayout2(input, componentState)
    layoutResult = run {
      // The viewport is the visible window in content coordinates, so its top is the scroll
      // offset; e.g. offset 300 and height 800 cover content y 300 to 1100.
      val viewport = ViewPortion(Rect2.FACTORY.create(0.0, listState.scrollOffset, size.width, size.height))
      val layoutMode = listState.dataLayout
      val sectionDefs = listState.sectionDefs
      val layout = listState.layout
      val animation = listState.animation
      val width = size.width
      // Paired with the stopTimer call just before the layout is built; an exception in between
      // leaves the timer running.
      Dispatcher.instance.startTimer("IdeaListLayout", "create")
      val engine = IdeaBasics(width, layoutMode, viewport)
      val metrics = engine.metrics
      val sections = sectionDefs.items.map {
        // Each section gets its own child node keyed by its identifier.
        val sectionNode = componentNode.childNode("section-${it.identifier}")
        SectionLayout(sectionNode, it, metrics.contentWidth)
      }
      val sectionList = GArrayList(sections)
      val dragPhase = layout
      var phaseTarget: Pair<SectionLayout, Rect2>? = null
      // The drag phase names the dragged section by key; indexOfFirst returns -1 when no section
      // matches, and then no drag target is used for the first pass.
      if (dragPhase != null) {
        val index = sectionList.items.indexOfFirst { it.definition.identifier == dragPhase.sectionKey }
        if (index >= 0) {
          val targetSection = sectionList.get(index)
          // The dragged section's frame is computed from the unordered list and adjusted by
          // dragFrame, then used to size the section in the first layout pass.
          val fromFrame = engine.dragFrame(
            dragPhase,
            engine.draggedFrame(sectionList, dragPhase, targetSection)
          )
          phaseTarget = Pair(targetSection, fromFrame)
        }
      }
      // First pass: a plain layout of the definition order, optionally with the dragged section's
      // key and height mapped from phaseTarget; it feeds the order computation and gives the
      // content height.
      val simpleLayout = engine.basicLayout(
        sectionList,
        phaseTarget?.let { SectionEntryMapper.INSTANCE.invoke(it) }
      )
      // Reorders the sections using the drag phase and the first-pass layout; without a drag the
      // result still goes through this step.
      val result = SectionOrderComputer(
        dragPhase,
        engine,
        sectionList,
        simpleLayout,
        phaseTarget
      ).invoke()
      // Matches by identifier against the reordered list; with no drag phase the key is null and
      // nothing is found, so the non-drag branch runs.
      val dragged = result.items.find {
        it.definition.identifier == dragPhase?.sectionKey
      }
      val basic: SectionRectTracker
      if (dragPhase != null && dragged != null) {
        val frame = engine.draggedFrame(result, dragPhase, dragged)
        val dragTargetFrame = engine.dragFrame(dragPhase, frame)
        basic = engine.basicLayout(
          result,
          SectionKeyAndHeight(dragged.definition.identifier, dragTargetFrame.size.height)
        )
        // The dragged section's rectangle is added after the basic layout so its dragged frame
        // takes the place of its slot in the tracker.
        basic.addRect(SectionKey(dragPhase.sectionKey), dragTargetFrame)
        // Time since the drag phase was last updated, scaled by 1000; e.g. a difference of 0.05
        // gives 50. It is passed both as the distance for moveTowards and as the factor for size
        // interpolation.
        val phaseElapsed = (dragPhase.currentTime - dragPhase.phaseUpdateTime) * (1000.0 / (1 * 1.0))
        // Move the other sections from their old frames toward their new slots.
        dragPhase.sectionFrames.forEach { dockSection ->
          val newSlot = basic.rectFor(SectionKey(dockSection.key))
          // Sections without a slot in the new layout, and the dragged section itself, keep the
          // rectangles the basic layout gave them.
          if (newSlot != null && dockSection.key != dragged.definition.identifier) {
            val oldFrame = dockSection.frame
            val movedCenter = oldFrame.center.moveTowards(newSlot.center, phaseElapsed)
            basic.addRect(
              SectionKey(dockSection.key),
              interpolatePoints(oldFrame.size, newSlot.size, phaseElapsed).toRect().withCenter(movedCenter)
            )
          }
        }
      } else {
        // Without a drag, only a section addition animation changes the layout; any other
        // animation uses the plain second pass.
        basic = when (animation) {
          is SectionAdditionAnimation -> {
            val animatedHeight = result.items.find { it.definition.identifier == animation.sectionIdentifier }
              ?.let {
                // The section's height is scaled by the animation's progress; e.g. progress 0.25
                // and height 200 give 50. If the section is not found, the basic layout is used.
                Interpolation.lerp(animation.timing.progress, 0.0, it.size.height)
              }
            val basic = animatedHeight?.let {
              engine.basicLayout(result, SectionKeyAndHeight(animation.sectionIdentifier, it))
            }
            // Falls back to the plain layout when the animated section is not in the reordered
            // list.
            basic ?: engine.basicLayout(result)
          }
          else -> engine.basicLayout(result)
        }
      }
      // Content height is taken from the first-pass layout, not from the final one.
      val contentSpan = simpleLayout.bounds.maxY
      // Total dock count over all sections, one more than each section's items; e.g. sections
      // with 3 and 5 items give 10.
      val dockCount = sectionList.fold(0) { total, item ->
        total + item.layout.content.docks
      }
      // The hole shown by getViews depends only on whether a drag phase exists, even when its
      // section was not found.
      val holeVisible = dragPhase != null
      val itemIndexLookup = ItemIndexLookup(sectionList)
      val dockIndexLookup = DockIndexLookup(sectionList)
      // Logs a debug message when the metrics report fewer than one column, and only when debug
      // logging is on.
      if (metrics.columnCount < 1 && DebugLog.DEBUG_ENABLED) {
        DebugLog.log("FCK")
      }
      // Built from the unordered section list; getViews uses it to find a section's layout by key.
      val sectionMap = LookupFactory(sectionList).invoke()
      Dispatcher.instance.stopTimer("IdeaListLayout", "create")
      // ideaPath and dockPath cache lookups in their own HashMaps, so repeated queries for the
      // same index reuse the first result.
      IdeaListLayout(
        width = width,
        layout = basic,
        sectionMap = sectionMap,
        orderedSections = result,
        sectionDrag = dragPhase,
        basic = engine,
        metrics = metrics,
        holeVisible = holeVisible,
        sections = sectionList,
        dockCount = dockCount,
        contentHeight = contentSpan,
        ideaPath = MemoizingFunction(HashMap<Any?, Any?>()) { itemIndexLookup(it) } as (Int) -> IdeaListItemPath,
        dockPath = MemoizingFunction(HashMap<Any?, Any?>()) { dockIndexLookup(it) } as (Int) -> IdeaListItemPath
      )
    }
  }

  /**
   * Builds a fresh view list on each call from the fixed layout. The order sets stacking: controls
   * first, then placeholder, hole and sections, with the dragged section and the confirmation
   * last.
   */
  override fun getViews(): GArrayList<GView> {
    Dispatcher.instance.startTimer("IdeaListGV", "subviews")
    val layout = layoutResult
    val gridProgress = listState.gridProgress
    val dockProgress = listState.dockProgress
    // Views are placed relative to this clip, so content positions are converted with toLocal or
    // by subtracting its origin.
    val viewport = layout.basic.clip
    val views = ReadOnlyList<GView>()
    if (listState.dataLayout == ListViewMode.listOrGrid) {
      // The adder shrinks as the dock opens: dock progress 0 gives scale 1.0, 1 gives 0.7, and 0.5
      // gives 0.85.
      val adderSize = Interpolation.lerp(dockProgress, 1.0, 0.7)
      val view = ResponsiveImageLayout(
        componentNode.childNode("adder"),
        ResponsiveImageDef(
          "plus_button",
          "plus_button_active"
        )
      )
      // A tap adds an idea with an empty identifier, unlike the per-section adder further down,
      // which passes the section's identifier.
      val adder = GestureDetectorGV(
        wrappedView = view,
        onTap = { _: GPoint ->
          dispatch(IdeaListAddIdea(""))
        },
        onLongClick = null
      )
      val adderView = toGView(WrapperGV(adder).withScale(adderSize))
      val offset = GPoint(
        layout.metrics.listOffset,
        layout.metrics.spacing + 20.0
      )
      // Placed at the list offset, 20 points below the spacing, converted into viewport
      // coordinates.
      adderView.offset = viewport.toLocal(offset)
      views.items.add(adderView)
    }
    if (listState.dataLayout == ListViewMode.listOrGrid) {
      val switcher =
        WrapperGV(CircleGroupNode(componentNode.childNode("switcher"), GridSwitchDef(gridProgress)))
      val switcherView = toGView(
        GestureDetectorGV(
          wrappedView = switcher,
          onTap = { _: GPoint -> dispatch(IdeaListGridModeChanged(!listState.gridView, TimingPeriod(0.2))) }
        )
      )
      // The switcher sits at twice the list offset, on the same line as the adder.
      val offset = GPoint(
        layout.metrics.listOffset * 2,
        layout.metrics.spacing + 20.0
      )
      switcherView.offset = viewport.toLocal(offset)
      views.items.add(switcherView)
    }
    // The placeholder appears only for search layouts with no matching items.
    if (isSearchType(listState.dataLayout) && listState.getItems().items.isEmpty()) {
      val fontSize = if (AppGlobals.isTablet()) 16.0 else 14.0
      val def = LabelDef.create(
        text = AppResources.localize("Search:NoMatches", ""),
        font = "Avenir-Book",
        fontSize = fontSize,
        color = GColor.whiteColor(0.5),
        alignment = TextAlignment.center
      )
      val placeholder = toGView(LabelView(componentNode.childNode("search-placeholder"), def))
      // A band 40 high at y 10 across the full width, shifted into viewport coordinates.
      placeholder.bounds = (
        Rect2.FACTORY.create(0.0, 10.0, layout.width, 40.0).translate(viewport.frame.origin.negate())
      )
      views.items.add(placeholder)
    }
    if (layout.holeVisible) {
      val def = AppResources.createImageDef("black.pdf")
      val hole = toGView(ImageNodeView(componentNode.childNode("hole"), def))
      // The hole is drawn at the layout origin and sits under all sections, which are added after
      // it.
      hole.offset = viewport.toLocal(layout.basic.origin)
      views.items.add(hole)
    }
    // Holds the dragged section's view until the loop ends so it is added after every other
    // section.
    var draggedSectionView: GView? = null
    val state = componentState
    listState.sections.items.forEachIndexed { sectionIndex, item ->
      val sectionRect = layout.getSectionRectByName(item.identifier)
      if (sectionRect != null) {
        // Sections outside the viewport are skipped; visible ones get their rectangle in viewport
        // coordinates, e.g. a section at y 900 with the viewport at y 300 lands at y 600.
        val reference = if (!viewport.frame.intersects(sectionRect)) null
        else sectionRect.translate(viewport.frame.origin.negate())
        if (reference != null) {
          // The drag point is made relative to this section's origin; when there is no drag point
          // it stays null.
          val dragPoint = listState.dragPoint.letIfNotNull { p ->
            p.minus(layout.getSectionRectByName(item.identifier)!!.origin)
          }
          // Looks up the layout by key; a section in listState with a rectangle but no map entry
          // would throw here.
          val sectionLayout = layout.sectionMap.map[SectionKey(item.identifier)]!!
          val definition = sectionLayout.definition
          val content = definition.content
          // Copies the section content but replaces the fourth field with the section-relative
          // drag point.
          val contentDef = SectionContentViewDef(
            content.animation,
            dragPoint,
            content.gridMode,
            content.items,
            content.hasBigAdder,
            content.cardModeProgress
          )
          val sectionDef = SectionViewDef(
            definition.identifier,
            definition.header,
            contentDef,
            definition.animation
          )
          // The section is rebuilt in two steps: first with the new definition, then with the
          // callbacks, which use the rebuilt header title.
          val focused = SectionLayout(BoundContextNode(sectionLayout.node), sectionDef, sectionLayout.size.width)
          // The callbacks send editing changes, adds and impacts for this section back through
          // this component, and carry the on-screen rectangle and section identifier.
          val callbacks = SectionCallbacks(
            { text: String -> componentNode.dispatch(SectionEditingChange(item.identifier, text)) },
            IdeaListImpactHandler(this, reference, item.identifier),
            SectionNotifier(this, item.identifier, focused.definition.header?.title ?: ""),
            { dispatch(IdeaListAddIdea(item.identifier)) },
            null
          )
          val section = SectionLayout(
            BoundContextNode(focused.node),
            focused.definition,
            focused.size.width,
            callbacks
          )
          val dragState = layout.sectionDrag
          val laidOutRect = layout.getSectionRectByName(section.definition.identifier)
          val laidOutSize = laidOutRect?.size
          // For the dragged section only, a clip rectangle of the laid-out size is pinned so that
          // its top center meets the top center of the section's full size. For every other
          // section, and when no laid-out size exists, it stays null.
          val draggedClipRect = if (dragState == null || dragState.sectionKey != section.definition.identifier || laidOutSize == null) null else laidOutSize.rectFromPins(
            laidOutSize.toRect().topCenter,
            section.size.toRect().topCenter
          )
          if (draggedClipRect == null) {
            val controlProgress = layout.dragProgress
            // During a drag, every section but the first gets a white card background whose alpha
            // follows drag progress. This is skipped while the drag is over the hole.
            val sectionView =
              if (controlProgress > 0.0 && sectionIndex > 0 && !layout.isDragOverHole) toGView(
                WrapperGV(section)
                  .withBgColor(GColor.whiteColor(1.0, controlProgress))
                  .withCornerRadius(5.0)
                  .withInsets(GEdgeInsets(20.0, 20.0, 5.0, 5.0))
              )
              else toGView(WrapperGV(section))
            sectionView.offset = reference.center
            views.items.add(sectionView)
          } else {
            // Scales the clipped section to the on-screen width; e.g. a width of 300 on screen and
            // a clip width of 400 give 0.75.
            val scale = reference.size.width / draggedClipRect.size.width
            val controlProgress = layout.dragProgress
            val contentView = section.definition.content
            // The dragged copy passes the drag progress as its last content value instead of the
            // section's own card mode progress.
            val draggedContentDef = SectionContentViewDef(
              contentView.animation,
              contentView.focusPoint,
              contentView.gridMode,
              contentView.items,
              contentView.hasBigAdder,
              controlProgress
            )
            val clipDefinition = SectionViewDef(
              section.definition.identifier,
              section.definition.header,
              draggedContentDef,
              section.definition.animation
            )
            val clip = SectionLayout(BoundContextNode(section.node), clipDefinition, section.size.width)
            // The shadow is attached only above progress 0.7. Its intensity is lerped from 0 to
            // 0.8 by shadowProgress; e.g. shadowProgress 0.5 gives 0.4.
            val shadowProgress = Interpolation.progressOf(controlProgress, 0.8, 1.0)
            val shadowIntensity = Interpolation.lerp(shadowProgress, 0.0, 0.8)
            var shadow: Shadow? = null
            if (controlProgress > 0.7) {
              shadow = Shadow(
                GColor.whiteColor(0.58),
                3.0,
                GPoint(0.0, 4.0),
                shadowIntensity
              )
            }
            // Only the part of the section inside the pinned clip rectangle is drawn, then it is
            // wrapped in a card with wider side insets than the other sections.
            val clipped = ClipGV(clip, draggedClipRect)
            val decorated = WrapperGV(clipped)
              .withBgColor(GColor.whiteColor(1.0, controlProgress))
              .withCornerRadius(5.0)
              .withInsets(GEdgeInsets(30.0, 30.0, 5.0, 5.0))
            val sectionView = toGView(WrapperGV(decorated).withScale(scale).withShadow(shadow))
            sectionView.offset = reference.center
            // The dragged section is added last so it is drawn above the others.
            draggedSectionView = sectionView
          }
        }
      }
    }
    draggedSectionView?.let { draggedView ->
      views.items.add(draggedView)
    }
    (state.impediment as? SectionDeleteConfirmationBeingAsked)?.let { reason ->
      val choiceDef = ModalChoiceDef(
        GArrayList(
          listOf(
            Choice(
              AppResources.localize("Choice.Cancel", ""),
              ActionStyle.cancel,
              {
                // Cancel ends the drag with a 0.2 animation.
                dispatch(SectionDragCancelled(TimingPeriod(0.2)))
              }
            ),
            Choice(
              AppResources.localize("Choice.Delete", ""),
              ActionStyle.dangerous,
              {
                // Delete targets the section of the drag that was active when the confirmation was
                // raised, not any current drag.
                dispatch(SectionDragDeleting(reason.oldSectionDrag.sectionKey, TimingPeriod(0.2)))
              }
            )
          )
        )
      )
      val confirmation = toGView(
        ModalChoiceNode(componentNode.childNode("deleteConfirmation"), choiceDef, Size(40.0, 40.0))
      )
      // The confirmation is placed at the layout origin, where the hole is drawn.
      confirmation.offset = viewport.toLocal(layout.basic.origin)
      views.items.add(confirmation)
    }
    Dispatcher.instance.stopTimer("IdeaListGV", "subviews")
    // Returns a copy, so later changes to the list built here do not reach the caller.
    return views.copy()
  }

  /**
   * Sends the action to the component node and casts the resulting state; the cast assumes the
   * store still holds an IdeaListComponentState.
   */
  fun dispatch(action: Action): IdeaListComponentState = componentNode.dispatch(action) as IdeaListComponentState
}
