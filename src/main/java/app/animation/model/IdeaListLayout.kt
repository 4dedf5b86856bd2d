/*
 * Bundles the computed geometry of an idea list: its width, a tracker of section rects, section
 * layouts in two lists, an optional section drag, and a mutable content height. Every derived
 * property is recomputed on each access, so each one reflects the current contentHeight and drag
 * timing.
 */
package app.animation.model

import app.observe.SafeMap
import app.ui.model.event.Rect2
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint

data class IdeaListLayout(
    val width: Double,
    val layout: SectionRectTracker,
    val sectionMap: SafeMap<SectionKey, SectionLayout>,
    val orderedSections: GArrayList<SectionLayout>,
    val sectionDrag: SectionDragInfo?,
    val basic: IdeaBasics,
    val metrics: IdeaListMetrics,
    val holeVisible: Boolean,
    val sections: GArrayList<SectionLayout>,
    val dockCount: Int,
    var contentHeight: Double,
    val ideaPath: (Int) -> IdeaListItemPath,
    val dockPath: (Int) -> IdeaListItemPath
) {
    companion object {}
    /**
     * Returns 0 with no drag or when the phase is ended. Otherwise the time since the phase began
     * is turned into progress over a 0.1 window; the progressing phase returns it, and any other
     * phase returns 1 - progress, so a progress of 0.25 gives 0.75.
     */
    val dragProgress: Double get() {
        var phase = sectionDrag?.phase
        if (phase == null) phase = SectionState.ended
        if (phase == SectionState.ended) return 0.0
        val time = sectionDrag!!.currentTime - sectionDrag!!.phaseStartTime
        val SECTION_MOVE_DURATION = 0.1
        val progress = Interpolation.progressOf(time, 0.0, SECTION_MOVE_DURATION)
        return if (phase == SectionState.progressing) progress else (1.0 - progress)
    }

    fun isNearPoint(point: GPoint): Boolean {
        // The distance must be strictly below 80 from the basic origin, so exactly 80 is not near.
        return PointMath.distance(point, basic.origin) < 80.0
    }

    /**
     * Built from the clip frame, with its height as the view height and its minY as the scroll
     * offset.
     */
    val scrollInfo: ScrollMetrics get() = ScrollMetrics(
        contentHeight = contentHeight,
        viewHeight = basic.clip.frame.size.height,
        scrollOffset = basic.clip.frame.minY,
        maxBounce = 30.0
    )

    val isDragOverHole: Boolean get() = sectionDrag?.let { isNearPoint(it.anchorPosition) } ?: false

    fun getSectionRect(key: SectionKey): Rect2 {
        // The non-null assertion throws when the tracker has no rect for the key; use
        // getSectionRectByName for a nullable lookup.
        return layout.rectFor(key)!!
    }

    fun getSectionRectByName(identifier: String): Rect2? {
        return layout.rectFor(SectionKey(identifier))
    }

    /**
     * Reads `sections`, not orderedSections, and silently drops any section whose identifier has
     * no tracked rect.
     */
    val ideaItems: GArrayList<FrameWithKey> get() = GArrayList(sections.items.mapNotNull { sectionLayout ->
        val id = sectionLayout.definition.identifier
        getSectionRectByName(id)?.let { FrameWithKey(it, id) }
    })

    val sectionIdentifiers: GArrayList<String> get() = GArrayList(orderedSections.items.map { it.definition.identifier })
}
