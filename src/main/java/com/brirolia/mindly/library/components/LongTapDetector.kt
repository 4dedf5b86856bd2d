/*
 * Holds the state of one long-press attempt, namely its start point, start time and whether the
 * drag began, plus the listener that receives its phases. reset clears the attempt but keeps the
 * listener.
 */
package com.brirolia.mindly.library.components

import android.graphics.Point
import android.view.MotionEvent
import app.gesture.LongClickListener
import app.ui.Settings2 as Globals
import com.brirolia.mindly.library.generated.GestureState

internal class LongTapDetector(
  val touchSlop: Int = Globals.dpToPxScaled(10f)
) {
  var mStartPoint: Point? = null
  var mStartTouchTimeMillis: Long= 0
  var mDragStarted: Boolean = false
  var mDelegate: LongClickListener? = null

  companion object {
    const val TAG = "LongTapDetector"
  }

  init {
    Globals.nextTaskId()
  }

  /**
   * Marks the drag as started and sends began to the delegate, if one is set.
   */
  fun startDrag(point: Point, event: MotionEvent) {
    mDragStarted = true
    mDelegate?.OnLongClickEvent(point, GestureState.began, event)
  }

  fun reset() {
    mStartPoint = null
    mStartTouchTimeMillis = 0
    mDragStarted = false
  }
}
