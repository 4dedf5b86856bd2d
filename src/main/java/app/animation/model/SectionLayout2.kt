/*
 * A value type whose equality, copy and hashing come from the data class. The empty companion is
 * the receiver of the create extension.
 */
package app.animation.model

import app.ui.model.event.Rect2
import app.ui.model.event.Size

/**
 * The header and its frame are nullable, while content always has a frame.
 */
data class SectionLayout2(
    val header: SectionHeaderLayout?,
    @JvmField val content: SectionContentLayout,
    val headerFrame: Rect2?,
    val contentFrame: Rect2,
    val size: Size
) {
    companion object
}
