/*
 * Computes fixed header geometry for a width. The header is 46 high, and its 36-high body sits
 * between the section margins and holds the title, icon and divider rectangles.
 */
package app.animation.model

import app.ui.model.event.Rect2
import app.ui.model.event.Size

data class SectionHeaderLayout(
    val size: Size,
    val titleRect: Rect2,
    val iconRect: Rect2,
    val dividerRect: Rect2,
) {
    companion object {

        fun forWidth(width: Double): SectionHeaderLayout {

            val metrics = IdeaSectionMetrics(width)

            val size = Size(width, 46.0)

            val body = Rect2.fromBounds(
                metrics.leftMargin,
                width - metrics.rightMargin,
                0.0,
                36.0
            )
            val x1 = body.minX

            val x2 = body.maxX

            // The divider is the bottom one-unit row of the body and spans the body's full width.
            val dividerRect = Rect2.create(
                x1,
                body.maxY - 1.0,
                x2 - x1,
                1.0
            )

            //label
            val titleRect = Rect2.fromBounds(
                x1,
                x2 - 10.0 - 5,
                12.0,
                body.maxY
            )

            // The icon is a 10 by 10 square at the body's right edge. With a body maxY of 36, it
            // spans y 16 to 26.
            val iconRect = Rect2.create(
                x2 - 10.0,
                body.maxY - 10.0 - 10.0,
                10.0,
                10.0
            )
            
            return SectionHeaderLayout(
                size = size,
                titleRect = titleRect,
                iconRect = iconRect,
                dividerRect = dividerRect,
            )
        }
    }
}
