/*
 * Wraps one rendered child view and turns touch input into callbacks from the node's gesture
 * definition. Taps, double taps, scrolls and flings go through the platform GestureDetectorCompat.
 * Long presses are tracked by hand in handleTouchEvent, using a LongTapDetector whose delegate is
 * this view. adapt stores the node and wrapper, lays out the clipped child and renders it through
 * the holder. The gesture callbacks read the wrapper's gestures at event time, so they do nothing
 * until adapt has run, and a long press in progress silences them until the next down event.
 */
package com.brirolia.mindly.library.components

import android.content.Context
import android.graphics.Point
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import app.gesture.LongClickListener
import app.gesture.LongTapRunnable
import app.idea.list.DebugLog
import app.idea.list.ViewNodeComparison
import app.common.Logger2
import app.common.ThreadQueue
import app.ui.Settings2 as Globals
import app.ui.model.event.Dispatcher
import app.ui.model.event.LongClickEvent
import app.ui.model.event.Defaults
import app.ui.model.event.PanEvent
import app.ui.model.event.ScrollEvent
import app.ui.model.event.NoopCompanion
import app.view.compat.ViewCompatHelpers
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.GClipper
import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GViewNode
import com.brirolia.mindly.library.generated.GestureDetectorDef
import com.brirolia.mindly.library.generated.GestureDetectorGV
import com.brirolia.mindly.library.generated.GestureState
import com.brirolia.mindly.library.other.GClipCompatible
import com.brirolia.mindly.library.other.GComponentHolder

internal class GestureDetectorNative constructor (
  context: Context
) : CompositeView(context), GNativeComponent, GClipCompatible, LongClickListener {
  override var clipper: GClipper= GClipper()

  private var node: GViewNode? = null
  private var wrapper: GestureDetectorGV? = null
  private val holder: GComponentHolder = GComponentHolder()
  private val mGestureDetector: GestureDetectorCompat
  /**
   * Set after a long click is reported as began or changed. While it is true, scroll, fling, tap
   * and double tap return false without calling their handlers. onDown clears it.
   */
  private var longPressOnGoing: Boolean = false
  private val mLongTapDetector = LongTapDetector()

  companion object {
    private const val TAG = "GestureDetectorNative"
  }

  init {
    if (DebugLog.DEBUG_ENABLED) {
      DebugLog.log(TAG,"GestureDetectorNative: CREATED")
    }
    DebugLog.log(TAG,"GestureDetectorNative: CREATED")
    mGestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {

      override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if(longPressOnGoing) {
          return false
        }
        // The wrapper is read on each event, so the handlers always follow the latest adapt.
        val detectorDef = wrapper?.gestures
        val handler = detectorDef?.onScroll ?: return false

        val location = getLocation(e2)
        // The event carries this step's scroll distance in scaled dp, not the touch position; the
        // location is only logged.
        val event = ScrollEvent(GPoint(
          x = Globals.pxToDpScaled(distanceX),
          y = Globals.pxToDpScaled(distanceY)
        ))
        Logger2.buffer.add(TAG, "--onScroll: at SCREEN x=${e2.x}, y=${e2.y}")
        Logger2.buffer.add(TAG, "--onScroll: at VIEW loc=$location scrollEvent=$event")
        handler.invoke(event)
        return true
      }

      override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if(longPressOnGoing) {
          return false
        }
        val detectorDef = wrapper?.gestures
        val handler = detectorDef?.onPan ?: return false
        val velocityGPoint = GPoint(
          x = Globals.pxToDpScaled(velocityX),
          y = Globals.pxToDpScaled(velocityY)
        )
        // A fling is reported as a pan that begins and ends at once: first a began event with zero
        // velocity, then an ended event carrying the fling velocity in scaled dp.
        handler.invoke(
          PanEvent(
            state = GestureState.began,
            translation = Defaults.ORIGIN,
            velocity = Defaults.ORIGIN
          )
        )
        handler.invoke(
          PanEvent(
            state = GestureState.ended,
            translation = Defaults.ORIGIN,
            velocity = velocityGPoint
          )
        )
        return true
      }

      override fun onSingleTapConfirmed(ev: MotionEvent): Boolean {
        if(longPressOnGoing) {
          return false
        }
        val detectorDef = wrapper?.gestures
        val onTapHandler = detectorDef?.onTap
        if (onTapHandler != null) {
          val location = getLocation(ev)

          Logger2.buffer.add(
            TAG,
            "--onSingleTapConfirmed: single tap at SCREEN x=${ev.x}, y=${ev.y}"
          )
          Logger2.buffer.add(TAG, "--onSingleTapConfirmed: single tap at VIEW loc=$location")
          onTapHandler.invoke(location)
          return true
        } else {
          return false
        }
      }

      override fun onDown(ev: MotionEvent): Boolean {
        // Returning true here makes handleTouchEvent report every down event as consumed.
        longPressOnGoing = false
        return true
      }

      override fun onDoubleTap(ev: MotionEvent): Boolean {
        if(longPressOnGoing) {
          return false
        }
        val detectorDef = wrapper?.gestures
        val handler = detectorDef?.onDoubleTap
        return if (handler != null && detectorDef != null) {
          val location = getLocation(ev)

          Logger2.buffer.add(TAG, "--onDoubleTap: at SCREEN x=${ev.x}, y=${ev.y}")
          Logger2.buffer.add(TAG, "--onDoubleTap: at VIEW loc=$location")
          handler.invoke(location)
          true
        } else {
          false
        }
      }
    })
  }

  /**
   * Converts the raw screen point into this view's coordinates, then to dp with the unscaled
   * pxToDp, unlike the scaled conversion used for scroll distances and velocities.
   */
  private fun getLocation(ev: MotionEvent): GPoint {
    val screenPoint: Point = ViewCompatHelpers.getRawTouchPoint(ev)
    val point = screenCoordinateToView(screenPoint)
    return GPoint(
      x = Globals.pxToDp(point.x),
      y = Globals.pxToDp(point.y)
    )
  }

  /**
   * Receives long-press phases from handleTouchEvent and from LongTapDetector.startDrag, and
   * returns early when no onLongClick handler is defined. The handler runs before the flag is set.
   * Began and changed mark a long press as ongoing, while ended and cancelled leave the flag as it
   * was.
   */
  override fun OnLongClickEvent(screenPoint: Point, state: GestureState, ev: MotionEvent) {
    val detectorDef = wrapper?.gestures
    val handler = detectorDef?.onLongClick ?: return
    val point = screenCoordinateToView(screenPoint)
    val gPoint = GPoint(
      x = Globals.pxToDp(point.x),
      y = Globals.pxToDp(point.y)
    )
    val event = LongClickEvent(
      state = state,
      point = gPoint,
      nativeEvent = ev
    )
    if(DebugLog.DEBUG_ENABLED) {
      DebugLog.log(TAG,"GestureDetectorNative: LongClickEvent $event")
    }
    handler.invoke(event)
    if(state == GestureState.began || state == GestureState.changed) {
      longPressOnGoing = true
    }
  }

  override fun onMeasure(wSpec: Int, hSpec: Int) {
    // Only EXACTLY or UNSPECIFIED specs pass, because the width and height are taken straight from
    // the specs and an AT_MOST spec throws.
    if (MeasureSpec.getMode(wSpec) == MeasureSpec.AT_MOST) throw Exception("GestureDetectorNative size not specified")
    val width = MeasureSpec.getSize(wSpec)
    if (MeasureSpec.getMode(hSpec) == MeasureSpec.AT_MOST) throw Exception("GestureDetectorNativeF size not specified")
    val height = MeasureSpec.getSize(hSpec)

    // Before the first adapt there is nothing to lay out, so default measuring applies.
    if (wrapper == null) {
      super.onMeasure(wSpec, hSpec)
      return
    }
    // Each child is measured and laid out through the holder; this view's own size remains the
    // spec size.
    for (i in 0 until childCount) {
      ViewCompatHelpers.measureAndLayoutChild(
        this,
        getChildAt(i),
        holder
      )
    }

    setMeasuredDimension(width, height)
  }

  override fun adapt(newNode: GViewNode) {
    // We use the holder to render children GView(s).
    val wrapper = newNode.view.layout as? GestureDetectorGV ?: return
    Dispatcher.FACTORY.startTimer(TAG, "adapt")
    Dispatcher.FACTORY.startTimer(TAG, "adapt-without-take")
    val oldWrapper = this.wrapper
    // Compared against the previous node before this.node is replaced.
    val sizeChanged = ViewNodeComparison.hasSizeChanged(this.node, newNode)

    if(DebugLog.DEBUG_ENABLED) {
      if(this.node != null && sizeChanged) {
        DebugLog.log(TAG,"sizeChanged ${newNode.view.spec})")
      }
    }

    this.node = newNode
    this.wrapper = wrapper
    val viewRef = wrapper.wrappedView
    // The clipper places the wrapped view within the node's bounds and clip; its childRect and
    // scaledClip are used below.
    clipper.layoutChild(newNode.view.bounds, newNode.clip, viewRef.size, null)
    if(wrapper.gestures != oldWrapper?.gestures) {
      update(wrapper.gestures, oldWrapper?.gestures)
    }

    val stateHolder = ViewCompatHelpers.getStore(NoopCompanion, viewRef.context)
    val gView = GView(viewRef)
    // The child is offset to the center of the clipped child rectangle.
    gView.offset = clipper.childRect.center
    // This timer stops before holder.render, so it excludes the render call, while the "adapt"
    // timer includes it.
    Dispatcher.FACTORY.stopTimer(TAG, "adapt-without-take")
    holder.render(gView, newNode, stateHolder, clipper.scaledClip)
    Dispatcher.FACTORY.stopTimer(TAG, "adapt")
  }

  override fun componentDidMount() {
    holder.mount(this)
  }

  override fun componentWillUnmount() {
    holder.unmount()
    // Without a delegate, handleTouchEvent skips long-press tracking, and
    // LongTapDetector.startDrag notifies nobody.
    mLongTapDetector.mDelegate = null
  }

  override fun loadView(): View {
    return this
  }

  /**
   * Acts only when there was no previous definition. Once a definition has been applied, later
   * ones leave the delegate and the flag unchanged. An onLongClick handler turns long-press
   * tracking on; without one, the flag is also cleared so that the other gestures are not blocked.
   */
  fun update(newDef: GestureDetectorDef, oldDef: GestureDetectorDef?) {
    if (oldDef != null) {
      return
    }
    if(newDef.onLongClick != null) {
      mLongTapDetector.mDelegate = this
    } else {
      mLongTapDetector.mDelegate = null
      longPressOnGoing = false
    }
  }

  override fun observe(action: Action) {
    super.observe(action)
  }

  /**
   * Long-press tracking runs first, and only while a delegate is set. Every event then goes to the
   * platform detector, and the result is true if either path consumed it.
   */
  override fun handleTouchEvent(ev: MotionEvent): Boolean {
    var longClickRecognized = false
    if(mLongTapDetector.mDelegate != null) {
      val constantEv: Int =  ev.actionMasked
      ev.action
      val screenPoint = ViewCompatHelpers.getRawTouchPoint(ev)
      val currentTime: Long = ev.eventTime
      when (constantEv) {
        MotionEvent.ACTION_DOWN -> {
          // A new touch: remember where and when it started, unless several pointers are down.
          val pointerCount = ev.pointerCount
          // A down with more than one pointer starts no long-press attempt.
          if(pointerCount != 1) {
            mLongTapDetector.reset()
          } else {
            mLongTapDetector.mStartPoint = screenPoint
            mLongTapDetector.mStartTouchTimeMillis = currentTime
            // The runnable gets its own copy of the event from MotionEvent.obtain, because it runs
            // 170 ms later and the framework may reuse the original event object.
            ThreadQueue.postToMainDelayed(
              170,
              LongTapRunnable(
                mLongTapDetector,
                currentTime,
                screenPoint,
                MotionEvent.obtain(ev)
              )
            )
            longClickRecognized = true
          }
        }
        MotionEvent.ACTION_UP, MotionEvent.ACTION_OUTSIDE -> {
          // Only a long press that has started gets an ended event. reset clears the start point,
          // so later moves are ignored.
          if(mLongTapDetector.mDragStarted) {
            mLongTapDetector.mDelegate?.OnLongClickEvent(screenPoint, GestureState.ended, ev)
          }
          mLongTapDetector.reset()
          longClickRecognized = true
        }
        // Cancel sends cancelled to a started long press but, unlike up, does not mark the event
        // as consumed.
        MotionEvent.ACTION_CANCEL -> {
          if(mLongTapDetector.mDragStarted) {
            mLongTapDetector.mDelegate?.OnLongClickEvent(screenPoint, GestureState.cancelled, ev)
          }
          mLongTapDetector.reset()
        }
        else -> {
          // The long press starts once the touch has stayed within the slop radius long enough.
          if (!mLongTapDetector.mDragStarted && mLongTapDetector.mStartPoint != null) {
            val diffX: Float = ViewCompatHelpers.distance(mLongTapDetector.mStartPoint!!, screenPoint).toFloat()
            // For example, with a slop of 20 px, moving 25 px from the start point resets
            // tracking, and this touch never becomes a long press. Moving only 15 px, with more
            // than 180 ms since the down, sends began.
            if (diffX > mLongTapDetector.touchSlop) {
              mLongTapDetector.reset()
            } else {
              val t: Long = currentTime - mLongTapDetector.mStartTouchTimeMillis
              // The elapsed time is measured from the down event's eventTime, not from the clock.
              if (t > 180) {
                longClickRecognized = true
                mLongTapDetector.mDragStarted = true
                mLongTapDetector.mDelegate?.OnLongClickEvent(screenPoint, GestureState.began, ev)
              }
            }
          }
          // The move that starts the drag also sends changed right after began.
          if (mLongTapDetector.mDragStarted) {
            mLongTapDetector.mDelegate?.OnLongClickEvent(screenPoint, GestureState.changed, ev)
            longClickRecognized = true
          }
        }
      }
    }
    // The platform detector sees every event, even during a long press; its callbacks check
    // longPressOnGoing themselves.
    return mGestureDetector.onTouchEvent(ev) || longClickRecognized
  }
}
