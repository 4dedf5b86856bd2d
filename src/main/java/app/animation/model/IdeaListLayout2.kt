/*
 * Builds one snapshot of the idea list from the view input and the component state, all inside the
 * constructor. It picks the section source, first impediment items, then animation items, then the
 * input sections with dragged items shadowed. It takes the grid, dock and scroll values from
 * whichever animation is running and asks an impediment or override for a drag layout with a clip
 * at the scroll offset. It then makes one SectionViewDef per section, and the getters read the
 * chosen sections back as plain ideas.
 */
package app.animation.model

import app.idea.list.DebugLog
import app.ui.model.event.Rect2
import app.ui.model.event.ViewPortion
import app.view.compat.isSearchType
import app.view.compat.letIfNotNull
import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint

class IdeaListLayout2(input: IdeaListViewInput, state: IdeaListComponentState) {
    val animation: SectionEditor?
    val viewState: ListItemMarker?
    val dragPoint: GPoint?
    val gridView: Boolean
    val gridProgress: Double
    val dockProgress: Double
    val scrollOffset: Double
    val layout: SectionDragInfo?
    val onTap: () -> Unit
    val onLongPress: () -> Unit
    @JvmField val sections: GArrayList<IdeaListSection>
    val sectionDefs: GArrayList<SectionViewDef>
    val dataLayout: ListViewMode

    init {
        val impediment = state.impediment
        val stateAnimation = state.animation
        val focusPoint = state.focusPoint

        // Grid mode counts as on while any grid progress is left, or when the input layout is grid
        // or gridSearch.
        val inGridMode = state.actualGridModeProgress > 0.0 || input.dataLayout == ListViewMode.grid || input.dataLayout == ListViewMode.gridSearch

        // Input sections, with items of the dragged idea shown as shadows
        val shadowedSections: () -> GArrayList<IdeaListSection> = {
            GArrayList(input.sections.items.map { section ->
                val items = GArrayList(section.items.items.map { item ->
                    val draggedIdea = state.draggedIdea
                    // An item is shadowed if it already was, or if it belongs to the same document
                    // as the dragged idea.
                    if (draggedIdea != null) {
                        IdeaListItem(item.idea, item.shadowMode || draggedIdea.docIdentifier == item.idea.docIdentifier)
                    } else {
                        item
                    }
                })
                IdeaListSection(items, section.identifier, section.text)
            })
        }

        // Items provided by the impediment or the animation take precedence
        val itemSource = impediment as? ItemSource ?: stateAnimation as? ItemSource
        // shadowedSections is called only here, so the copy is built only when no item source
        // exists.
        val sources = itemSource?.items ?: shadowedSections()

        // Calculate
        this.gridProgress = when (val gridModeAnimation = stateAnimation as? IdeaListGridModeAnimation) {
            // Without a grid animation the value snaps to 1 or 0. With one, it is the timing
            // progress when entering grid mode and its complement when leaving, so a progress of
            // 0.25 while leaving gives 0.75.
            null -> if (inGridMode) 1.0 else 0.0
            else -> {
                val p = gridModeAnimation.timing.progress
                val progress = when (gridModeAnimation.newGridMode) {
                    true -> p
                    false -> 1.0 - p
                }
                if (DebugLog.DEBUG_ENABLED) {
                    DebugLog.log("gridAnimation.newGridMode", gridModeAnimation.newGridMode, "gridAnimation.timing.progress()", p, "self.actualGridModeProgress", progress)
                }
                progress
            }
        }

        // Calculate timer fractions for each animation one by one
        this.dockProgress = when (val dockAnimation = stateAnimation as? IdeaListDockModeAnimation) {
            // The dock value follows the same pattern keyed on focusPoint: with a focus point the
            // animation runs forward, and without one it runs back from 1.
            null -> if (focusPoint != null) 1.0 else 0.0
            else -> {
                if (DebugLog.DEBUG_ENABLED) {
                    DebugLog.log("IdeaListDockModeAnimation animation.timing.progress()", dockAnimation.timing.progress)
                }
                if (focusPoint != null) dockAnimation.timing.progress else 1.0 - dockAnimation.timing.progress
            }
        }

        // A scroll animation wins over a section addition animation. Both move from their old
        // scroll position toward state.scrollPosition, and with neither the state value is used as
        // it is.
        this.scrollOffset = when (val scrollAnimation = stateAnimation as? IdeaListScrollAnimation) {
            null -> when (val sectionAnimation = stateAnimation as? SectionAdditionAnimation) {
                null -> state.scrollPosition
                else -> {
                    if (DebugLog.DEBUG_ENABLED) {
                        DebugLog.log("scrollPosition animation.timing.progress()", sectionAnimation.timing.progress)
                    }
                    Interpolation.lerp(sectionAnimation.timing.progress, sectionAnimation.oldScrollPosition, state.scrollPosition)
                }
            }
            else -> {
                if (DebugLog.DEBUG_ENABLED) {
                    DebugLog.log("scrollPosition animation.timing.progress()", scrollAnimation.timing.progress)
                }
                Interpolation.lerp(scrollAnimation.timing.progress, scrollAnimation.oldScrollPosition, state.scrollPosition)
            }
        }

        // This zero-size clip only carries the scroll offset, as its y, into the layout calls
        // below.
        val clip = ViewPortion(Rect2.create(0.0, this.scrollOffset, 0.0, 0.0))

        // Calculate layout combinations
        val layoutImpediment = (state.impediment as? ImpedimentLayout).letIfNotNull { impedimentLayout -> impedimentLayout.createLayout(state, clip) }
        val layoutOverride = state.impediment as? LayoutOverride ?: state.animation as? LayoutOverride
        val layoutFromOverride = layoutOverride.letIfNotNull { override -> override.createLayout(state, clip) }
        this.layout = layoutImpediment ?: layoutFromOverride

        // Update definitions
        val defs = ArrayList<SectionViewDef>()
        for (index in 0 until sources.items.size) {
            val section = sources.items[index]
            // Grid titles every section. Other layouts that are not search types title all but the
            // first, and the remaining search layouts title none, so three sections in such a
            // non-search layout get titles at indexes 1 and 2.
            val includeTitle = !isSearchType(input.dataLayout) && index > 0 || input.dataLayout == ListViewMode.grid
            defs.add(createSectionDef(section, index, impediment, stateAnimation, inGridMode, includeTitle, focusPoint))
        }
        this.sectionDefs = GArrayList(defs)

        this.onTap = input.onTooManyTopLevelElements
        this.onLongPress = input.onTooManySubElements
        this.animation = state.animation
        this.viewState = state.impediment
        this.dragPoint = state.focusPoint
        this.gridView = inGridMode
        // The stored sections are the chosen source, so the getters reflect impediment or
        // animation items when present.
        this.sections = sources
        this.dataLayout = input.dataLayout
    }

    fun getItems(): GArrayList<SingleIdea> {
        val groups = this.getSectionGroups()
        val items = ArrayList<SingleIdea>()
        for (index in 0 until groups.items.size) {
            val ideas = groups.items[index].ideas
            if (ideas != null) {
                items.addAll(ideas.items)
            }
        }
        return GArrayList(items)
    }

    fun getSectionGroups(): GArrayList<SingleSection> {
        // A missing section text becomes an empty string.
        return GArrayList(this.sections.items.map { group ->
            SingleSection(group.identifier, group.text ?: "", GArrayList(group.items.items.map { item -> item.idea }))
        })
    }

    companion object Factory {
        /**
         * Both suppliers are invoked at once, so the def holds their results rather than the
         * suppliers.
         */
        private fun createSectionDef(section: IdeaListSection, index: Int, impediment: ListItemMarker?, animation: SectionEditor?, isGridMode: Boolean, includeTitle: Boolean, focusPoint: GPoint?): SectionViewDef {
            val headerSupplier = ItemLabelSupplier(index, section, impediment, animation)
            val contentSupplier = ViewStateSupplier(focusPoint, impediment, section, animation, isGridMode, includeTitle)
            return SectionViewDef(section.identifier, headerSupplier.invoke(), contentSupplier.invoke(), null)
        }
    }
}
