/*
 * Maps points and list state of the idea list to ideas and sections. getTouchedIdea shifts a view
 * point by the scroll offset, and ideaAt then walks the laid-out sections in order, testing each
 * item's frame. The dragged section is read from the impediment in the component store's state.
 */
package shared.common.extensions

import app.animation.model.PositionedIdea
import app.animation.model.SectionDrag
import app.animation.model.SingleIdea
import app.persistence.DocumentSummary
import app.ui.IdeaProxyMeta
import app.view.compat.ViewCompatHelpers
import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState
import com.brirolia.mindly.crossplatform.generated.IdeaListGV
import com.brirolia.mindly.library.generated.GPoint

/**
 * Each proxy with its index among the proxies of its section, in list order; proxies without a
 * section belong to the unnamed one.
 */
internal fun withSectionIndices(proxies: List<DocumentSummary>): List<IdeaProxyMeta> {
    val counts = HashMap<String, Int>()
    // Per-section counters give running indices: proxies in sections A, B, A and none get 0, 0, 1
    // and 0. A null section shares the "" counter.
    return proxies.map { proxy ->
        val section = proxy.sectionPath ?: ""
        val index = counts[section] ?: 0
        counts[section] = index + 1
        IdeaProxyMeta(proxy, index)
    }
}

/**
 * The idea whose frame in the laid out list holds the point (content coordinates), or null.
 */
fun IdeaListGV.ideaAt(point: GPoint): PositionedIdea? {
    for (section in layoutResult.orderedSections) {
        // Sections that have no rect in the layout result are skipped.
        val sectionRect = layoutResult.getSectionRectByName(section.definition.identifier) ?: continue
        val content = section.layout.content
        val origin = sectionRect.origin + section.layout.contentFrame.origin
        section.definition.content.items.items.forEachIndexed { index, item ->
            val rect = content.rectAt(content.elementPosition(index) + origin)
            // Bounds are inclusive and the first hit in section and item order wins, so a point on
            // an edge shared by two frames goes to the earlier one.
            if (point.x >= rect.minX && point.x <= rect.maxX && point.y >= rect.minY && point.y <= rect.maxY) {
                return PositionedIdea(rect, item.idea)
            }
        }
    }
    return null
}

/**
 * The idea under the point of the list's view (scrolled content coordinates are found here), or
 * null.
 */
fun ViewCompatHelpers.getTouchedIdea(list: IdeaListGV, point: GPoint): SingleIdea? =
    list.ideaAt(point.offsetY(list.listState.scrollOffset))?.idea

/**
 * The key of the section being dragged in the list, or null while no section is dragged.
 */
fun ViewCompatHelpers.getDraggedSectionName(list: IdeaListGV): String? =
    ((list.componentNode.store.state as? IdeaListComponentState)?.impediment as? SectionDrag)?.sectionKey
