/*
 * Places idea elements and the docks between them within a section, using either a single-column
 * list or a multi-column grid. Each position is blended between its list point and its grid point
 * by gridModeProgress, so elements glide as the mode animates. create derives the spacing from
 * IdeaSectionMetrics for a given width, and an optional big adder takes the slot ahead of every
 * idea.
 */
package app.animation.model

import app.idea.list.DebugLog
import app.ui.model.event.Rect2
import app.ui.model.event.Size
import com.brirolia.mindly.library.generated.GPoint

data class SectionContentLayout(
    val width: Double,
    val elements: Int,
    @JvmField val ideas: Int,
    @JvmField val docks: Int,
    val metrics: IdeaSectionMetrics,
    val bigAdderCount: Int,
    val firstRow: Double,
    val infoBlockH: Double,
    @JvmField val dockOffset: Double,
    val gridModeProgress: Double,
    val cardModeProgress: Double
) {
    // Dock position blended between list and grid layout by the grid mode progress.
    fun currentDockPosition(index: Int): GPoint =
        if (index + 1 >= docks) {
            // The final dock (index ideas or higher, since docks is ideas + 1) heads toward an
            // EdgeAnchorProvider point in grid mode, which is told whether the elements exactly
            // fill their rows.
            PointMath.lerp(
                dockPosition(ideas, false),
                EdgeAnchorProvider(this, elements % metrics.columnCount == 0).invoke(),
                gridModeProgress
            )
        } else {
            PointMath.lerp(dockPosition(index, false), dockPosition(index, true), gridModeProgress)
        }

    fun contentSize(): Size {
        return Size(width, MaxBottomOffset(this).invoke())
    }

    fun dockPosition(index: Int, isGrid: Boolean): GPoint {
        // A grid dock is moved along x by dockOffset and a list dock along y by the same amount,
        // which create sets to minus half a section height.
        return if (isGrid) {
            val point = gridPoint(index, true)
            GPoint(point.xCoord + dockOffset, point.yCoord)
        } else {
            gridPoint(index, false).offsetY(dockOffset)
        }
    }

    fun elementPosition(index: Int): GPoint =
        PointMath.lerp(gridPoint(index, false), gridPoint(index, true), gridModeProgress)

    // Grid layout places elements in columns and rows; list layout stacks them in a single column.
    fun gridPoint(index: Int, isGrid: Boolean): GPoint {
        // Adding bigAdderCount reserves slot 0 for the adder. For example, with 3 columns, index 4
        // and one adder, i is 5, which gives column 2 and row 1, while list mode places it at
        // firstRow + 5 * sectionHeight.
        val i = index + bigAdderCount
        val columns = metrics.columnCount
        // Grid mode needs columnCount to be at least 1, because integer modulo by zero throws.
        if (isGrid) {
            val column = i % columns
            val row = (i - column) / columns
            return GPoint(
                metrics.leftOffset + (column.toDouble() * metrics.sectionWidth),
                firstRow + (row.toDouble() * metrics.sectionHeight)
            )
        }
        return GPoint(
            metrics.leftOffset,
            firstRow + (i.toDouble() * metrics.sectionHeight)
        )
    }

    /**
     * Checks whether position.y ± halfWidth overlaps the range from -offsetY to visibleHeight +
     * offsetY, so offsetY widens both edges; with visibleHeight 500 and offsetY 50, the range is
     * -50 to 550.
     */
    fun isVisible(
        position: GPoint,
        halfWidth: Double,
        visibleHeight: Double,
        offsetY: Double = 0.0
    ): Boolean =
        position.yCoord + halfWidth + offsetY >= 0.0 &&
            position.yCoord - halfWidth <= visibleHeight + offsetY

    fun rectAt(at: GPoint): Rect2 {
        return metrics.handleSize.toRect().withCenter(at)
    }

    companion object {
        fun create(
            width: Double,
            hasBigAdder: Boolean,
            ideas: Int,
            gridModeProgress: Double,
            cardModeProgress: Double
        ): SectionContentLayout {
            val bigAdders = if (hasBigAdder) 1 else 0
            val elementCount = ideas + bigAdders
            val metrics = IdeaSectionMetrics(width)
            val topLeft = metrics.margin
            val infoBlockHeight = 2 * metrics.padding
            val halfWayPoint = -0.5 * metrics.sectionHeight
            if (metrics.columnCount < 1 && DebugLog.DEBUG_ENABLED) {
                DebugLog.log("FCK")
            }
            return SectionContentLayout(
                width,
                elementCount,
                ideas,
                ideas + 1,
                metrics,
                if (hasBigAdder) 1 else 0,
                topLeft,
                infoBlockHeight,
                halfWayPoint,
                gridModeProgress,
                cardModeProgress
            )
        }
    }
}
