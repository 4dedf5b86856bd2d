package app.animation.model

import kotlin.math.max
import kotlin.math.min

private val DECELERATION = 0.6
private val MAX_INITIAL_SPEED = 3200.0
private val MIN_INITIAL_SPEED = 30.0
private val TIME_BEFORE_DECELERATION = 0.0

/**
 * Overshoot past either end is scaled by APP_CONSTANT(0.3), so dragging beyond the edge resists.
 */
fun enforcedCurrentOffset(newCurrentOffset: Double, scrollInfo: ScrollMetrics): Double {
    val limit = scrollInfo.maxScrollOffset
    val extracted =
        if (newCurrentOffset < 0) newCurrentOffset * APP_CONSTANT(0.3)
        else if (newCurrentOffset > limit) APP_CONSTANT(0.3) * (newCurrentOffset - limit) + limit
        else newCurrentOffset

    // Clamps the damped result to [-maxBounce, maxScrollOffset + maxBounce].
    return min(limit + scrollInfo.maxBounce, max(-scrollInfo.maxBounce, extracted))
}

/**
 * The fling of the home list: friction grows with speed, and the start speed is held within
 * MIN_INITIAL_SPEED and MAX_INITIAL_SPEED.
 */
fun scrollMotionModel() = MotionModel(DECELERATION, TIME_BEFORE_DECELERATION, MIN_INITIAL_SPEED, MAX_INITIAL_SPEED)
