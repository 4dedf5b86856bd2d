/*
 * Small helpers for the idea list's drag handling that derive values from their inputs without
 * changing them: an auto-scroll, the active section drag, a reordered list. Each returns null
 * where nothing applies.
 */
package lib.core.ext

import app.animation.model.AutoScroll
import app.animation.model.IdeaListLayout
import app.animation.model.SectionDeleteConfirmationBeingAsked
import app.animation.model.SectionDrag
import app.animation.model.SectionEditor
import app.animation.model.TimingPeriod
import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint

/** Band at the top and bottom of the list in which a drag scrolls it. */
private const val AUTO_SCROLL_EDGE = 60.0

/** Scroll speed per point of the band reached, in points per second. */
private const val AUTO_SCROLL_SPEED = 10.0

/**
 * An auto-scroll while the drag point (view coordinates) is within the band at the top or the
 * bottom of the list, faster the deeper it is; null elsewhere, which stops it.
 */
fun GPoint.buildAnimationStep(layout: IdeaListLayout): SectionEditor? {
    val metrics = layout.scrollInfo
    val speed = when {
        // The speed grows by AUTO_SCROLL_SPEED per point inside the band. In an 800-point view, y
        // 30 gives -300 (upward) and y 780 gives 40 × 10 = 400, while y from 60 to 740 returns
        // null.
        y < AUTO_SCROLL_EDGE -> -(AUTO_SCROLL_EDGE - y) * AUTO_SCROLL_SPEED
        y > metrics.viewHeight - AUTO_SCROLL_EDGE -> (y - (metrics.viewHeight - AUTO_SCROLL_EDGE)) * AUTO_SCROLL_SPEED
        else -> return null
    }
    return AutoScroll(speed, metrics.maxScrollOffset, TimingPeriod(1.0).asTiming())
}

/**
 * The section drag under way, also while its deletion is being confirmed.
 */
fun getStateTimingOrNull(state: IdeaListComponentState): SectionDrag? = when (val impediment = state.impediment) {
    is SectionDrag -> impediment
    is SectionDeleteConfirmationBeingAsked -> impediment.oldSectionDrag
    else -> null
}

/**
 * The items in the order of ids; items whose key is not among ids are left out.
 */
fun <T> reorderedBy(list: GArrayList<T>, ids: GArrayList<String>, key: (T) -> String): GArrayList<T> =
    GArrayList(ids.items.mapNotNull { id -> list.items.firstOrNull { key(it) == id } })

/**
 * Null passes through untouched; otherwise the result is whatever update returns, which may itself
 * be null.
 */
fun <T> T?.updateIfPresent(update: (T) -> T?): T? = this?.let(update)
