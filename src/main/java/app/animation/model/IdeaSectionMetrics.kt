/*
 * Derives grid layout figures for a given width: cell size (162 on tablets, ROW_DISTANCE
 * otherwise), column count, centred left offset, side margins and handle size. Every value is
 * fixed once init runs, which Dispatcher timer calls bracket; padding from HomeSizeProvider also
 * serves as the margin.
 */
package app.animation.model

import app.ui.Settings2 as AppGlobals
import app.idea.list.HomeSizeProvider
import app.ui.model.event.Dispatcher
import app.ui.model.event.Size
import app.view.compat.floorToInt
import kotlin.math.max

class IdeaSectionMetrics(width: Double) {
    val padding: Double
    val sectionHeight: Double
    val sectionWidth: Double
    val columnCount: Int
    val margin: Double
    val leftOffset: Double
    val endX: Double
    val leftMargin: Double
    val rightMargin: Double
    val handleSize: Size
    val totalWidth = width

    init {
        Dispatcher.startTimer("IdeaSectionMetrics", "init")
        padding = HomeSizeProvider.defaultInstance.get()
        if (AppGlobals.isTablet()) {
            sectionWidth = 162.0
            sectionHeight = 162.0
            margin = padding
        } else {
            sectionWidth = ROW_DISTANCE
            sectionHeight = ROW_DISTANCE
            margin = padding
        }
        val maxRowsLeftPoint = width - sectionWidth
        // There is always at least one column; a 400-wide phone gives floor((302 - 16) / 98) + 1 =
        // 3.
        columnCount = floorToInt(max(maxRowsLeftPoint - 16.0, 0.0) / sectionWidth) + 1
        // Centres the column start points, so 3 columns on width 400 give (400 - 196) / 2 = 102.
        leftOffset = (width - (columnCount - 1) * sectionWidth) * 0.5
        endX = width - leftOffset
        leftMargin = leftOffset - margin
        rightMargin = width - endX - margin
        handleSize = Size(2.5 * margin, 2.5 * margin);
        Dispatcher.stopTimer("IdeaSectionMetrics", "init")
    }

    companion object {
        val ROW_DISTANCE = 98.0
    }

}
