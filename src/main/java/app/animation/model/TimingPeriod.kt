/*
 * Window starting at delay, by default now, with a duration scaled by Constants.UNIT; asTiming
 * samples it at a given time.
 */
package app.animation.model

import app.view.compat.currentTimeSeconds

class TimingPeriod(duration: Double, @JvmField val delay: Double = currentTimeSeconds()) {
    val duration = duration * Constants.UNIT
    fun asTiming(currentTime: Double = currentTimeSeconds()) = AnimationTiming(this, currentTime)
    val endTime: Double get() = delay + duration
}
