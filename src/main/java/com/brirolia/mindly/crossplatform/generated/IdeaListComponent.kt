/*
 * Holds the list screen's state in the attached node's store and turns incoming actions into state
 * changes, frame requests and persistence work. observe is the one entry point. Reducer and
 * component actions are handed off, and all other actions change the state object returned by
 * getState, which is then written back through setState. After the state step, observe requests
 * frames up to the end of running animations. Some actions then start asynchronous work (creating
 * an idea document, appending a section, deleting or reordering sections) that reports back by
 * dispatching TaskCompleted or SectionDropCompleted. The impediment field works as a lock: while
 * it is set, new drags, section drags, idea additions and new sections are not started.
 */
package com.brirolia.mindly.crossplatform.generated

import app.model.ColorTheme
import app.model.ColorVariation
import app.model.ContentType
import app.model.Idea
import app.persistence.PersistenceController
import app.idea.list.AppResources
import app.idea.list.BooleanForwarder
import app.idea.list.CallbackHolder
import app.idea.list.DebugLog
import app.persistence.IdeaCreationCallback
import app.idea.list.ProxySection
import app.idea.list.SectionUpdater
import app.animation.model.IdeaListAddIdea
import app.animation.model.IdeaListAddNewSection
import app.animation.model.SectionEditor
import app.animation.model.AnimationTiming
import app.animation.model.AppendEmptySectionFactory
import app.animation.model.AppendSectionFactory
import app.animation.model.AutoScroll
import app.animation.model.DocumentSaveHandler
import app.animation.model.DoubleMapper
import app.animation.model.DragOperationEnded
import app.animation.model.DragOperationStarted
import app.animation.model.DragOperationUpdated
import app.animation.model.SectionState
import app.animation.model.IdeaListAction
import app.animation.model.IdeaListCardModeAnimation
import app.animation.model.IdeaListComponentAction
import app.animation.model.IdeaListDockModeAnimation
import app.animation.model.IdeaListGridModeAnimation
import app.animation.model.IdeaListGridModeChanged
import app.animation.model.IdeaListScrollAnimation
import app.animation.model.IdeaListSection
import app.animation.model.IdeaListViewScroll
import app.animation.model.ListItemMarker
import app.animation.model.KeyboardChangedSize
import app.animation.model.ListState
import app.animation.model.NoOpAction
import app.animation.model.IdeaListReducer
import app.animation.model.SectionAdditionCallback
import app.animation.model.SectionBeingEdited
import app.animation.model.SectionDeleteChoiceNeeded
import app.animation.model.SectionDeleteConfirmationBeingAsked
import app.animation.model.SectionDrag
import app.animation.model.SectionDragCancelled
import app.animation.model.IdeaListSectionDragEnding
import app.animation.model.SectionDragReducer
import app.animation.model.SectionDragStarted
import app.animation.model.SectionDragUpdated
import app.animation.model.SectionDropCompleted
import app.animation.model.TaskCompleted
import app.animation.model.SectionActionProvider
import app.animation.model.WaitingTaskCompletion
import app.observe.ReadOnlyList
import app.ui.model.event.Animation
import app.ui.model.event.Rect2
import app.ui.model.event.TimeTick
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.GComponent
import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.DisposeBag
import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.GViewNode
import lib.core.ext.buildAnimationStep
import lib.core.ext.getStateTimingOrNull
import lib.core.ext.reorderedBy
import lib.core.ext.updateIfPresent
import kotlin.collections.ArrayList
import kotlin.math.max

/**
 * Component bound to one view node; every state read and write goes through that node's store, so
 * adapt or setNode must run before any action is observed.
 */
class IdeaListComponent : GComponent {
    private var node: GViewNode? = null
    val disposeBag = DisposeBag()
    fun getNode(): GViewNode? { return node }
    fun setNode(node: GViewNode?) { this.node = node }
    override fun adapt(node: GViewNode) { this.node = node }
    override fun componentDidMount() {
    }
    override fun componentWillUnmount() {
    }
    /**
     * Returns the state produced by the node only when it is an IdeaListComponentState, and null
     * when no node is attached or the result has another type.
     */
    fun dispatch(action: Action): IdeaListComponentState? {
        return node?.dispatch(action) as? IdeaListComponentState
    }
    /**
     * Requires an attached node whose store holds an IdeaListComponentState; the returned object
     * is the stored one, so changing it changes the store's state directly.
     */
    fun getState(): IdeaListComponentState {
        return node?.store?.state as IdeaListComponentState
    }
    /**
     * Without a node this does nothing. Otherwise it stores the value and then sends
     * Animation.Stop to the node's size observers, so every write-back also emits that
     * notification.
     */
    fun setState(newValue: IdeaListComponentState) {
            val currentNode = node
            if (currentNode != null) {
                currentNode.store.setState(newValue); currentNode.renderContext.sizes.notifyObservers(Animation.Stop)
            }
        }
    fun getInput(): IdeaListViewInput {
        return getIdeaList().viewInput
        }
    /**
     * The node's layout must be an IdeaListGV; viewInput, layoutResult and listState are all read
     * from it.
     */
    fun getIdeaList(): IdeaListGV {
        return node!!.view.layout as IdeaListGV
    }
    /**
     * Saves a new section order only when the identifier count matches the input's section count.
     * A list of a different length returns early with only a debug log. The input sections are
     * reordered by identifier, turned into proxies and saved, and TaskCompleted(reorderSections)
     * is dispatched once the update finishes.
     */
    private fun onReorderSections(context: AppContext, sectionIdentifiers: GArrayList<String>) {
        if (sectionIdentifiers.size() != getInput().sections.size()) {
            if (DebugLog.DEBUG_ENABLED) DebugLog.log("This might happen if displayed sections != input sections")
            return
        }
        val location = getInput().location
        val list = reorderedBy(getInput().sections, sectionIdentifiers) { it.identifier }
        val list1 = proxySections(list)
        SectionUpdater.updateSections(list1, location) {
            dispatch(TaskCompleted(IdeaListAction.reorderSections))
        }
    }
    /**
     * Works in three stages: a state step chosen by action type, frame requests, and then side
     * effects such as persistence that run after the new state is already stored.
     */
    override fun observe(action: Action) {
        val currentNode = node ?: return
        // Set only when this IdeaListAddIdea actually took the lock, so the document is created in
        // the third stage only for an accepted request.
        var addAccepted = false
        when (action) {
            is IdeaListReducer -> {
                // The reducer gets the current view input and state; a null result means nothing
                // changed and nothing is stored.
                action.reduce(getIdeaList().viewInput, getState())?.let {
                    setState(it)
                }
            }
            is IdeaListComponentAction -> {
                action.apply(this)
            }
            else -> {
                // Layout values are read once before the switch, so drag states capture the item
                // positions and section order of the frame the action arrived in.
                val layout = getIdeaList().layoutResult
                val input = getIdeaList().viewInput
                val s = getState()
                val ideaItems = layout.ideaItems
                val isDragOverHole = layout.isDragOverHole
                val sectionIdentifiers = layout.sectionIdentifiers
                // Defaults to true, so any handled branch writes the state back even when its
                // guard skipped every change; only TimeTick and unknown actions clear it.
                var changed = true
                when (action) {
                    is IdeaListViewScroll -> {
                        s.scrollPosition = action.scrollPosition
                       }
                    is IdeaListGridModeChanged -> {
                        val gridMode = action.newGridMode
                        // The target progress is stored at once as 1.0 or 0.0, and a grid-mode
                        // animation with the action's timing is started alongside it.
                        s.actualGridModeProgress = if (gridMode) (1.0) else (0.0)
                        s.animation = IdeaListGridModeAnimation(gridMode, action.timing.asTiming())
                    }
                    is DragOperationStarted -> {
                        if (s.impediment == null)                        {
                                // Drag points arrive in view coordinates; adding scrollPosition to
                                // y moves them into content coordinates, e.g. (10, 50) with scroll
                                // 200 gives (10, 250).
                                val point = (action.dragPoint) + GPoint(0.0, s.scrollPosition)
                                // The dock animation is built from the previous focus point before
                                // it is overwritten, so this order must stay.
                                s.animation = IdeaListDockModeAnimation(s.focusPoint, action.timing.asTiming())
                                s.focusPoint = point
                                s.draggedIdea = action.ideaKey
                            }
                    }
                    is DragOperationUpdated -> {
                        // Updates without a started drag (focusPoint null) are ignored. When a
                        // drag is active, the animation is replaced by the step built from the
                        // layout, even if that step is null.
                        if (s.focusPoint != null) {
                                s.focusPoint = (action.dragPoint) + GPoint(0.0, s.scrollPosition)
                                s.animation = action.dragPoint.buildAnimationStep(layout)
                            }
                    }
                    is DragOperationEnded -> {
                        s.draggedIdea = null
                        // Animates docking from the last focus point and then clears it; with no
                        // drag in progress only draggedIdea is reset.
                        s.focusPoint?.let {
                                s.animation = IdeaListDockModeAnimation(it, action.timing.asTiming())
                                s.focusPoint = null
                            }
                    }
                    is SectionDragStarted -> {
                        val impediment = s.impediment
                        if (impediment == null) {
                                // Inside this branch impediment is null, so the card-mode animation never
                                // receives a previous drag.
                                s.animation = IdeaListCardModeAnimation(impediment as? SectionDrag, action.timing.asTiming())
                            val now = AppResources.currentTime()
                            // The three time arguments all start at the same instant, and the idea
                            // item positions from the current layout are stored with the drag.
                            s.impediment = SectionDrag(action.sectionKey, action.anchorDelta, SectionState.progressing, now, now, now, action.dragPoint, ideaItems, false)
                        }
                    }
                    is SectionDragUpdated -> {
                        val now = AppResources.currentTime()
                        // The reducer is applied only when the impediment is a SectionDrag;
                        // otherwise the existing impediment is kept by the next line.
                        val updated = (s.impediment as? SectionDrag).updateIfPresent(SectionDragReducer(now, action, ideaItems, isDragOverHole))
                        s.impediment = updated ?: s.impediment
                        val step = action.dragPoint.buildAnimationStep(layout)
                        val animation = s.animation
                        // A running AutoScroll is always replaced by the new step, so a null step
                        // stops it; any other running animation is kept unless a step is produced.
                        when {
                        animation is AutoScroll -> {
                                s.animation = step
                        } else -> {
                        s.animation = step ?: animation
                        }
                        }
                    }
                    is SectionDragEnding -> {
                        // Ending keeps the list locked: the drag is frozen in the ending state,
                        // keeping its old currentTime as one time argument. It is wrapped with the
                        // section order from the layout and stays the impediment until
                        // onSectionDragEnding dispatches SectionDropCompleted.
                        val t =
                            s.impediment as? SectionDrag
                        if (t != null) {
                                val now = AppResources.currentTime()
                            val t2 =
                                SectionDrag(
                                    t.sectionKey,
                                    t.anchorDelta,
                                    SectionState.ending,
                                    now,
                                    t.currentTime,
                                    now,
                                    t.touchPoint,
                                    ideaItems,
                                    t.holeFocus
                                )
                            s.impediment =
                                IdeaListSectionDragEnding(
                                    t2,
                                    sectionIdentifiers,
                                    action.timing.asTiming()
                                )
                            s.animation = null
                        }
                    }
                    is SectionDragCancelled -> {
                        // Unlike a normal ending, a cancel unlocks the list at once and plays the
                        // ending as an animation back to the input's original section order.
                        val t = getStateTimingOrNull(s)
                        if (t != null) {
                                val now = AppResources.currentTime()
                            val timing = action.timing.asTiming()
                            val t2 = SectionDrag(t.sectionKey, t.anchorDelta, SectionState.ending, timing.currentTime, t.currentTime, now, t.touchPoint, ideaItems, t.holeFocus)
                            val list2 = input.sections.items.map { it.identifier }
                            val list3 =
                                GArrayList(list2)
                            s.impediment = null
                            s.animation = IdeaListSectionDragEnding(t2, list3, timing)
                        }
                    }
                    is SectionDragDeleting -> {
                        // The target order leaves out the deleted identifier, e.g. [a, b, c]
                        // deleting b gives [a, c]. The lock stays in place until
                        // onSectionDragDeleting has removed the documents and dispatched
                        // SectionDropCompleted.
                        val t = getStateTimingOrNull(s)
                        if (t != null) {
                                val now = AppResources.currentTime()
                            val t2 = SectionDrag(t.sectionKey, t.anchorDelta, SectionState.deleting, now, t.currentTime, now, t.touchPoint, ideaItems, true)
                            val list2 = input.sections.items.map { it.identifier }
                            val list3 = GArrayList(list2).items.filter { it != action.sectionIdentifier }
                            val list4 =
                                GArrayList(list3)
                            s.impediment = IdeaListSectionDragEnding(t2, list4, action.timing.asTiming())
                        }
                    }
                    is SectionDropCompleted -> {
                        // Moves the ending from the lock to the animation slot, so the list is
                        // unlocked and the drop plays out on later ticks.
                        val t = s.impediment as? IdeaListSectionDragEnding
                        if (t != null) {
                                s.impediment = null
                            s.animation = t
                        }
                    }
                    is SectionDeleteChoiceNeeded -> {
                        val t = s.impediment as? SectionDrag
                        if (t != null) {
                            // Asks for confirmation only when the drag's holeFocus flag is set;
                            // otherwise the drag is left unchanged.
                            if (t.holeFocus) {
                                    val now = AppResources.currentTime()
                                val t2 = SectionDrag(t.sectionKey, t.anchorDelta, SectionState.deleteConfirmation, now, t.currentTime, now, t.touchPoint, ideaItems, true)
                                s.impediment =
                                    SectionDeleteConfirmationBeingAsked(
                                        t2
                                    )
                            }
                        }
                    }
                    is KeyboardChangedSize -> {
                        val t =
                            s.impediment as? SectionBeingEdited
                        if (t != null) {
                                val position =
                                    s.scrollPosition
                                // dy is how far the list scrolled back since editing began, so the
                                // edited area is shifted into current screen space plus a fixed
                                // 60.
                                val dy = -position + (t.initialScrollPosition)
                                val a =
                                    t.impactedArea
                                val impactedArea =
                                    Rect2.create(
                                        a.minX,
                                        a.minY + (dy + 60),
                                        a.width,
                                        a.height
                                    )
                                // Scrolls only when the area's top is on screen and its bottom
                                // falls below the keyboard's top. Example: area minY 300, height
                                // 100, dy 0 gives 360 to 460; a keyboard top at 400 adds 60 to
                                // scrollPosition. The animation starts from the old position.
                                if (impactedArea.minY > 0)                        {
                                    if (impactedArea.maxY > action.keyboardScreenFrame.minY) {
                                        s.scrollPosition += (impactedArea.maxY - (action.keyboardScreenFrame.minY))

                                        s.animation = IdeaListScrollAnimation(position, action.timing.asTiming())
                                    }
                                }
                            } else if (DebugLog.DEBUG_ENABLED) DebugLog.log("Keaboard change without editing state")
                    }
                    is IdeaListAddIdea -> {
                        if (s.impediment == null) {
                                // The lock records the action and the current sections; it is
                                // cleared by the TaskCompleted that the add flow dispatches.
                                s.impediment = WaitingTaskCompletion.create(action, sections = input.sections)
                                addAccepted = true
                        }
                    }
                    is TaskCompleted -> {
                        // Only a waiting-task lock is released, so a completion arriving during a
                        // drag leaves the drag state in place.
                        if (s.impediment is WaitingTaskCompletion) {
                                s.impediment = null
                        }
                    }
                    is NoOpAction -> {
                        // The no-op action becomes the lock only when no lock is set.
                        s.impediment = s.impediment ?: action
                    }
                    is TimeTick -> {
                        var modified = false
                        val autoScroll = s.animation as? AutoScroll
                        if (autoScroll != null) {
                                modified = true
                            val startTime = autoScroll.timing.currentTime
                            val moment = action.moment
                            val maxOffset = autoScroll.maxScrollOffset
                            // Target = elapsed seconds × speed + current scroll, e.g. 0.1 s at 300
                            // px/s from 500 gives 530.
                            val target = ((moment) - startTime) * (autoScroll.scrollSpeedInPixelsPerSecond) + (s.scrollPosition)
                            if (target < 0 || target > maxOffset) if (DebugLog.DEBUG_ENABLED) DebugLog.log("SCROLL RESTRICTION")
                            // The upper bound is the larger of maxOffset and the current position,
                            // so a position already past maxOffset is not pulled back, while the
                            // target cannot go below 0.
                            s.scrollPosition = DoubleMapper.clamp(target, 0.0, max(maxOffset, s.scrollPosition))
                        }
                        s.animation?.let {
                            modified = true
                            val timing = it.section
                            val advanced = AnimationTiming(timing.period, action.moment)
                            // An animation whose current time has reached its period's end is
                            // dropped; otherwise it is rebuilt with its timing moved to this
                            // tick's moment.
                            s.animation = if (advanced.currentTime >= advanced.period.endTime) {
                                    null
                            } else {
                                    it.withSection(advanced)
                            }
                        }
                        (s.impediment as? ListState)?.let {
                            modified = true
                            s.impediment = it.advance(action.moment)
                        }
                        (s.impediment as? SectionEditor)?.let {
                            modified = true
                            // A result that is not a ListItemMarker clears the impediment.
                            s.impediment = it.withSection(AnimationTiming(it.section.period, action.moment)) as? ListItemMarker
                        }
                        // A tick with nothing to advance leaves the state unwritten, so idle
                        // frames send no setState or Animation.Stop.
                        if (modified == false) changed = false
                    }
                    else -> changed = false
                }
                if (changed) setState(s)
            }
        }
        // Keep frames coming until the running animations end
        if (action is SectionActionProvider) {
            // Ticks request no further frames here; other actions ask for frames until the end of
            // the current animation and of any SectionEditor lock.
            currentNode.requestFrame(action.sectionAction.endTime)
        } else if (action !is TimeTick) {
            getState().animation?.let {
                currentNode.requestFrame(it.section.period.endTime)
            }
            (getState().impediment as? SectionEditor)?.let {
                currentNode.requestFrame(it.section.period.endTime)
            }
        }
        when (action) {
            is IdeaListAddIdea -> {
                if (addAccepted) getNode()?.let { lc ->
                        val ideaList = getIdeaList()
                        val section = action.section
                        // The current item count decides both whether the limit allows another
                        // idea and which grid column the new idea's color comes from.
                        val size = ideaList.listState.getItems().size()
                        // Past the idea limit, no document is created: the limit callback runs and the
                        // waiting task completes, so the list is not left blocked.
                        if (AppResources.isBelowSmallLimit(size)) {
                                val listState = ideaList.listState
                                val count = listState.getItems().size()
                                val idea =
                                    Idea(ContentType.TEXT)
                                // The color comes from column (count + 1) mod columns, row 0, e.g.
                                // 5 items in a 4-column grid gives column 2.
                                idea.color = ColorTheme.getStandardGrid().getGridColor((count + 1) % (ColorTheme.getStandardGrid().columns), 0)
                                idea.colorVariation =
                                    ColorVariation.SameColor
                                val completion = TaskCompleted(IdeaListAction.addNewIdea)
                                val saveHandler = DocumentSaveHandler(lc, completion, ideaList)
                            // The document is created in the action's section; its file URL, or
                            // null when no document comes back, goes to the handler built with the
                            // node and the TaskCompleted(addNewIdea) completion.
                            PersistenceController.getInstance().createDocument(idea, section) { doc -> saveHandler.invoke(doc?.fileUrl) }
                        } else {
                                ideaList.viewInput.onTooManyTopLevelElements.invoke()
                                lc.dispatch(TaskCompleted(IdeaListAction.addNewIdea))
                        }
                    }
            }
            is IdeaListAddNewSection -> {
                val listState = getIdeaList().listState
                // The lock is written straight into the stored state object without setState, so
                // no Animation.Stop is sent for it.
                if (getState().impediment == null) {
                        val waiting = WaitingTaskCompletion.create(action, sections = getIdeaList().viewInput.sections)
                    getState().impediment = waiting
                        val location = getIdeaList().viewInput.location
                        // The counter is bumped before building the identifier, so two sections
                        // added in the same millisecond still differ, e.g. "id12345_3" and
                        // "id12345_4".
                        AppResources.deviceMode++
                        val sectionId = "id" + System.currentTimeMillis() + "_" + AppResources.deviceMode
                        val newSections = AppendSectionFactory(listState, sectionId, action).invoke()
                        val list1 = AppendEmptySectionFactory(listState, sectionId, action).invoke()
                        if (DebugLog.DEBUG_ENABLED) DebugLog.log("newSections.count", newSections.size())
                        val list2 = proxySections(newSections)
                        // The callback gets the new section id, the new list and the same lock
                        // object that this branch stored.
                        SectionUpdater.updateSections(list2, location,
                                SectionAdditionCallback(this, sectionId, newSections, waiting))
                }
            }
            is SectionDragEnding -> {
                // Runs after the state step, so the ending lock is already stored when the save
                // starts.
                onSectionDragEnding(action)
            }
            is SectionDragDeleting -> {
                onSectionDragDeleting(action)
            }
            is TimeTick -> {
                }
            else -> {
                if (DebugLog.DEBUG_ENABLED) DebugLog.log(action.toString())
            }
        }
    }
    fun onSectionDragDeleting(action: SectionDragDeleting) {
        onSectionDragDeletingImpl(action)
    }
    /**
     * Builds the remaining section list without the deleted section, deletes that section's idea
     * documents one at a time, then saves the remaining sections and dispatches
     * SectionDropCompleted. An identifier not found among the section groups returns before
     * anything is deleted.
     */
    fun onSectionDragDeletingImpl(action: SectionDragDeleting) {
                val listState = getIdeaList().listState
                val location = getIdeaList().viewInput.location
                val proxies = proxySections(listState.sections)
                val section = listState.getSectionGroups().items.firstOrNull { i -> i.identifier == action.sectionIdentifier }
                if (section == null) return
                val list = ArrayList<ProxySection>()
                for (index in 0 until proxies.items.size) {
                    val proxy = proxies.items[index]
                    val kept = if (proxy.identifier != section.identifier) {
                            ProxySection(proxy.identifier, proxy.title)
                    } else {
                            null
                    }
                    if (kept != null) {
                        list.add(kept)
                    }
                }
                val remaining = GArrayList(list)
                val ideas = ReadOnlyList(section.ideas)
                val holder = CallbackHolder()
                // Deletes the section's idea documents one after another, then saves the remaining sections
                fun block() {
                        val idea = ideas.items.removeFirstOrNull()
                    if (idea != null) {
                                val docIdentifier = idea.docIdentifier
                            // The next deletion starts only from this deletion's completion
                            // callback, so documents are removed one after another rather than in
                            // parallel.
                            PersistenceController.getInstance().deleteDocument(docIdentifier, BooleanForwarder { block() })
                    } else {
                        // Reached once no ideas are left, including at once for a section with no
                        // ideas.
                        SectionUpdater.updateSections(remaining, location) {
                                dispatch(SectionDropCompleted())
                            }
                    }
                }
                if (holder.pending) {
                    throw IllegalStateException("ExecuteBlock can be used only once")
                } else {
                        holder.mBlock = ::block
                        block()
                }
           }
    fun onSectionDragEnding(action: SectionDragEnding) {
        onSectionDragEndingImpl(action)
    }
    /**
     * Saves the sections in the order the layout shows after the drop. Every identifier in the
     * layout must match a section in listState, because the lookup result is force-unwrapped.
     */
    fun onSectionDragEndingImpl(action: SectionDragEnding) {
                val listState = getIdeaList().listState
                val location = getIdeaList().viewInput.location
                val identifiers = getIdeaList().layoutResult.sectionIdentifiers.items
                val list = identifiers.map {
                        val section = listState.sections.items.firstOrNull { x -> x.identifier == it }
                        ProxySection(it, section!!.text)
                }
                val proxies = GArrayList(list)
                SectionUpdater.updateSections(proxies, location) {
                        dispatch(SectionDropCompleted())
                }
    }
    /**
     * Keeps only each section's identifier and text and preserves the input order; an empty list
     * gives an empty list.
     */
    fun proxySections(sections: GArrayList<IdeaListSection>): GArrayList<ProxySection> {
        val list = sections.items.map { ProxySection(it.identifier, it.text) }
        return GArrayList(list)
    }
}
