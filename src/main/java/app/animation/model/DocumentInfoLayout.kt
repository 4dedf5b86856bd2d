/*
 * Immutable layout data: an overall size plus title and value rectangles for two entries and a
 * slider.
 */
package app.animation.model

import app.ui.model.event.Rect2
import app.ui.model.event.Size

data class DocumentInfoLayout(
    val size: Size,
    val firstTitleRect: Rect2,
    val firstValueRect: Rect2,
    val secondTitleRect: Rect2,
    val secondValueRect: Rect2,
    val sliderTitleRect: Rect2,
    val sliderValueRect: Rect2

) {
    /**
     * This empty companion lets other code attach extension members to the type.
     */
    companion object
}
