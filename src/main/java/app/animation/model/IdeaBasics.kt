/*
 * Lays out sections stacked vertically in a list of the given width, with IdeaListMetrics built
 * from that width and a clip that converts points to global coordinates. basicLayout stacks the
 * sections top-down with padding between them, centres them horizontally and returns a
 * SectionRectTracker. draggedFrame either shapes a free frame around the drag anchor or reads the
 * dragged section's slot back from basicLayout. dragFrame blends over time from a section's
 * recorded frame toward a target frame.
 */
package app.animation.model

import app.observe.ReadOnlyList
import app.ui.model.event.Rect2
import app.ui.model.event.Size
import app.ui.model.event.ViewPortion
import app.view.compat.interpolatePoints
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint

class IdeaBasics(val width: Double, val dataLayout: ListViewMode, val clip: ViewPortion) {
    /**
     * The origin below has its x at the metrics' side padding and its y 35 above the bottom of the
     * clip frame.
     */
    val metrics = IdeaListMetrics(this.width)

    // Fixed point inside the clip, converted to global coordinates
    val origin: GPoint = this.clip.toGlobal(GPoint(this.metrics.sidePadding, this.clip.frame.size.height - 35.0))

    fun dragFrame(sectionDrag: SectionDragInfo, targetFrame: Rect2): Rect2 {
        // If no recorded frame matches the dragged key, the target frame is returned unchanged.
        val startFrame = sectionDrag.sectionFrames.items.firstOrNull { it.key == sectionDrag.sectionKey } ?.frame ?: return targetFrame
        // Progress is the time elapsed since the phase update, scaled by 2000, so 0.0005 seconds
        // gives 1.0.
        val progress = (2000.0 / (1 * 1.0)) * (sectionDrag.currentTime - sectionDrag.phaseUpdateTime)
        val size = interpolatePoints(startFrame.size, targetFrame.size, progress)
        // Interpolate between the center poles of old and new frames
        val pole = if (sectionDrag.phase == SectionState.progressing)
            targetFrame.topCenter
        else
            startFrame.topCenter.moveTowards(targetFrame.topCenter, progress)
        return size.rectFromPins(size.toRect().topCenter, pole)
    }

    fun basicLayout(sections: GArrayList<SectionLayout>, draggedSize: SectionKeyAndHeight? = null): SectionRectTracker {
        val padding = 20.0
        // The listOrGrid mode leaves one section height free above the first section, and every
        // mode then adds the 20 padding.
        var y = if (this.dataLayout == ListViewMode.listOrGrid) this.metrics.contentMetrics.sectionHeight else 0.0
        y += padding

        val tracker = SectionRectTracker()
        val sectionRects = ReadOnlyList<VerticalLayoutEntry>()
        var offset = 0.0

        // Put the sections one after another vertically
        sections.forEach { sectionLayout ->
            val sectionIdentifier = sectionLayout.definition.identifier
            // The dragged section takes the height it is given here
            val sectionSize = if (draggedSize != null && sectionIdentifier == draggedSize.key) {
                Size(sectionLayout.size.width, draggedSize.height)
            } else {
                sectionLayout.size
            }

            val path = SectionKey(sectionIdentifier)
            // Padding goes only between sections, so heights 100 and 50 give offsets 0 and 120.
            if (sectionRects.items.isNotEmpty()) {
                offset += padding
            }
            sectionRects.items.add(VerticalLayoutEntry(path, offset, sectionSize))
            offset += sectionSize.height
        }

        val center = (this.width * 0.5)
        val midTop = GPoint(center, y)

        // Place each stacked rect horizontally centred below the top point
        sectionRects.copy().forEach { indexedRect ->
            val pinned = midTop.offsetY(indexedRect.offset)
            // With a width of 400, a section 300 wide gets x = 200 - 150 = 50, and its y is the
            // start y plus its offset.
            val frame = Rect2.create(pinned.x - indexedRect.size.width * 0.5, pinned.y, indexedRect.size.width, indexedRect.size.height)
            tracker.addRect(indexedRect.path, frame)
        }

        return tracker
    }

    fun draggedFrame(sections: GArrayList<SectionLayout>, sectionDrag: SectionDragInfo, dragged: SectionLayout): Rect2 {
        // Outside the progressing phase, the dragged section must be among sections, or the !!
        // below throws.
        return if (sectionDrag.phase==SectionState.progressing) {
            // The frame is being dragged
            val distance = PointMath.distance(sectionDrag.anchorPosition, this.origin)
            val contentMetrics = metrics.contentMetrics
            val width = contentMetrics.totalWidth + contentMetrics.leftMargin * 0.5
            val size = Size(width, 100.0)
            val mid = GPoint(width * 0.5, 0.0)
            // Close to origin, the frame shrinks to 40% of the width and a height of 40. Further
            // away it keeps a height of 100, and its top middle follows the anchor y plus the
            // anchor delta.
            if (distance < 80.0) {
                // Squash to grab handle
                val smallSize = Size(width * 0.4, 40.0)
                val midRightOf = GPoint(smallSize.width, smallSize.height * 0.5)
                // The right-middle point of the small rect is paired with a point 25 to the left
                // of origin.
                smallSize.rectFromPins(midRightOf, this.origin + GPoint(-25.0, 0.0))
            } else size.rectFromPins(mid, GPoint(this.width * 0.5, sectionDrag.anchorPosition.y + sectionDrag.anchorDelta.y))
        } else {
            // Otherwise use the frame the section gets in a layout that uses its own height
            this.basicLayout(sections, SectionKeyAndHeight(dragged.definition.identifier, dragged.size.height)).rectFor(SectionKey(dragged.definition.identifier))!!
        }
    }

}
