/*
 * Turns pan and scroll input into scroll offsets on the attached host. A pan records the offset at
 * its start, then each change requests that offset plus dy, and any other state hands the result
 * and the release velocity to a planned motion run by an AnimationDriver. The running fling is the
 * only shared state: a new pan, scroll or fling stops it first, so two never drive the host at
 * once.
 */
package app.ideas.core.list.model

import app.animation.model.AnimationDriver
import app.animation.model.AnimationTarget
import app.animation.model.DoubleMapper
import app.animation.model.IdeaListMotionListener
import app.animation.model.ScrollMetrics
import app.animation.model.enforcedCurrentOffset
import app.animation.model.scrollMotionModel
import app.ui.IdeaListHost
import com.brirolia.mindly.library.generated.GestureState

/**
 * Scrolls the home list: a pan moves it with resistance past either end, and its release flings
 * on, slows down and stops within the limits; a scroll moves it within its limits.
 */
class IdeaListViewGestureController {
    var host: IdeaListHost? = null
    private var panStartOffset = 0.0
    private var fling: IdeaListMotionListener? = null

    fun pan(dy: Double, vy: Double, state: GestureState) {
        // Without a host all input is dropped, and panStartOffset keeps its last value.
        val host = host ?: return
        val metrics = host.scrollMetrics()
        when (state) {
            GestureState.began -> {
                stopFling()
                panStartOffset = metrics.scrollOffset
            }
            // dy is the total movement since the pan began, not a step. For example, a start of
            // 100 and a dy of -30 asks for 70.
            GestureState.changed -> host.pleaseScrollTo(enforcedCurrentOffset(panStartOffset + dy, metrics))
            else -> startFling(host, enforcedCurrentOffset(panStartOffset + dy, metrics), vy)
        }
    }

    fun scrollBy(d: Double) {
        val host = host ?: return
        stopFling()
        val metrics = host.scrollMetrics()
        // For example, an offset of 480, a maximum of 500 and d of 50 give 500.
        host.pleaseScrollTo(DoubleMapper.clamp(metrics.scrollOffset + d, 0.0, metrics.maxScrollOffset))
    }

    private fun startFling(host: IdeaListHost, from: Double, velocity: Double) {
        stopFling()
        val motion = scrollMotionModel().planMotion(from, velocity)
        val listener = IdeaListMotionListener()
        listener.startOffset = from
        listener.currentOffset = from
        listener.target = object : AnimationTarget {
            // The fling comes to rest at either end of the list.
            override fun setProgress(progress: Double) =
                host.pleaseScrollTo(DoubleMapper.clamp(progress, 0.0, host.scrollMetrics().maxScrollOffset))
            override fun getState(): ScrollMetrics = host.scrollMetrics()
        }
        motion.listener = listener
        fling = listener
        // The driver is attached after fling is set, so stopFling can always reach its timer.
        listener.driver = AnimationDriver(motion.duration, 60.0, motion)
    }

    private fun stopFling() {
        // A fling is stopped by nulling its driver's timer. When no fling runs, this does nothing.
        fling?.driver?.timer = null
        fling = null
    }
}
