package shared.common.extensions

import android.os.Bundle
import app.animation.model.PositionedIdea
import app.persistence.DocumentSummary
import app.ui.IdeaProxyMeta
import com.brirolia.mindly.crossplatform.generated.IdeaListGV
import com.brirolia.mindly.library.generated.GPoint

/**
 * Each proxy with its index among the proxies of its section, in list order; proxies without a
 * section belong to the unnamed one.
 */
internal fun withSectionIndices(proxies: List<DocumentSummary>): List<IdeaProxyMeta> {
    val counts = HashMap<String, Int>()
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
        val sectionRect = layoutResult.getSectionRectByName(section.definition.identifier) ?: continue
        val content = section.layout.content
        val origin = sectionRect.origin + section.layout.contentFrame.origin
        section.definition.content.items.items.forEachIndexed { index, item ->
            val rect = content.rectAt(content.elementPosition(index) + origin)
            if (point.x >= rect.minX && point.x <= rect.maxX && point.y >= rect.minY && point.y <= rect.maxY) {
                return PositionedIdea(rect, item.idea)
            }
        }
    }
    return null
}

/**
 * Same keys with equal values; nested bundles are compared the same way.
 */
fun bundlesEqual(a: Bundle?, b: Bundle?): Boolean {
    if (a == null || b == null) return a === b
    if (a.keySet() != b.keySet()) return false
    return a.keySet().all { key ->
        @Suppress("DEPRECATION")
        val x = a.get(key)
        @Suppress("DEPRECATION")
        val y = b.get(key)
        if (x is Bundle && y is Bundle) bundlesEqual(x, y) else x == y
    }
}
