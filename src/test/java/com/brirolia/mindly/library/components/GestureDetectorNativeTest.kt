/*
 * Feeds raw touch events to a GestureDetectorNative view and checks that a tap, a long press with
 * a drag, and a fast vertical swipe reach the tap, long-click and pan handlers. The view is not
 * built directly. A RenderViewGroup's layoutFactory builds a GestureDetectorGV over a 200 by 200
 * Pad, and measuring and laying out the group creates the native view as its first child. Density
 * is set to 1, so the handlers receive the same numbers as the touches.
 */
package com.brirolia.mindly.library.components

import android.app.Application
import android.os.Looper
import android.view.MotionEvent
import app.observe.RenderViewGroup
import app.ui.Settings2
import app.ui.model.event.ContextBinder
import app.ui.model.event.NodeSource
import app.ui.model.event.PanEvent
import app.ui.model.event.Size
import app.view.compat.bindContext
import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.GestureDetectorGV
import com.brirolia.mindly.library.generated.GestureState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GestureDetectorNativeTest {

    /**
     * Supplies the bound context and a size matching the 200 pixel group.
     */
    class Pad(binder: ContextBinder) : NodeSource {
        override val context = bindContext(binder)
        override val size = Size(200.0, 200.0)
    }

    private fun send(view: GestureDetectorNative, time: Long, action: Int, x: Float, y: Float) {
        // Every event shares down time 0; only the event time changes between calls.
        val ev = MotionEvent.obtain(0L, time, action, x, y, 0)
        view.dispatchTouchEvent(ev)
        // The event is returned to the pool once it has been dispatched.
        ev.recycle()
    }

    @Test
    fun tapLongPressDragAndFlingReachTheHandlers() {
        val app = RuntimeEnvironment.getApplication()
        Settings2.context = app
        Settings2.densityScale = 1.0
        val taps = ArrayList<GPoint>()
        val longClicks = ArrayList<GestureState>()
        val pans = ArrayList<PanEvent>()
        val group = RenderViewGroup(app)
        group.layoutFactory = { binder, _ ->
            GestureDetectorGV(Pad(binder), onTap = { taps.add(it) }, onLongClick = { longClicks.add(it.state) },
                onPan = { pans.add(it) })
        }
        // The exact 200 pixel measure and layout must happen before getChildAt(0) finds the view.
        val spec = android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY)
        group.measure(spec, spec)
        group.layout(0, 0, 200, 200)
        val view = group.getChildAt(0) as GestureDetectorNative

        send(view, 0, MotionEvent.ACTION_DOWN, 20f, 30f)
        send(view, 50, MotionEvent.ACTION_UP, 20f, 30f)
        // The looper is idled after the tap so any delayed delivery happens before taps is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // With density 1, the touch at 20, 30 reaches the handler unchanged.
        assertEquals(listOf(GPoint(20.0, 30.0)), taps)

        // The first move shifts only 2 and 1 pixels after 200 ms, staying near the press. The
        // second moves 50 and 60 pixels. The list must therefore start with began, contain changed
        // and end with ended.
        send(view, 1000, MotionEvent.ACTION_DOWN, 100f, 100f)
        send(view, 1200, MotionEvent.ACTION_MOVE, 102f, 101f)
        send(view, 1300, MotionEvent.ACTION_MOVE, 150f, 160f)
        send(view, 1400, MotionEvent.ACTION_UP, 150f, 160f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(GestureState.began, longClicks.first())
        assertTrue(longClicks.contains(GestureState.changed))
        assertEquals(GestureState.ended, longClicks.last())

        // Moving 40 pixels up every 10 ms gives a negative y velocity. The pan is checked without
        // idling, so its end must arrive during dispatch.
        send(view, 3000, MotionEvent.ACTION_DOWN, 100f, 180f)
        send(view, 3010, MotionEvent.ACTION_MOVE, 100f, 140f)
        send(view, 3020, MotionEvent.ACTION_MOVE, 100f, 100f)
        send(view, 3030, MotionEvent.ACTION_UP, 100f, 60f)
        assertEquals(GestureState.ended, pans.last().state)
        assertTrue(pans.last().velocity.y < 0)
    }
}
