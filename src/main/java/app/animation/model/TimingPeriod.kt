package app.animation.model

import app.ui.Settings2 as AppGlobals

/**
 * delay is an absolute start time in seconds and defaults to now.
 */
class TimingPeriod(duration: Double, val delay: Double = AppGlobals.currentTimeSeconds()) {
    val duration = duration * 1
    fun asTiming(currentTime: Double = AppGlobals.currentTimeSeconds()) = AnimationTiming(this, currentTime)
    val endTime: Double get() = delay + duration
}
