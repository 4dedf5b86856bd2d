/*
 * Pairs a timing period with a sampled time; progress is elapsed over duration, clamped to 0..1.
 */
package app.animation.model

import kotlin.math.max
import kotlin.math.min

data class AnimationTiming(@JvmField val period: TimingPeriod, @JvmField val currentTime: Double) {
    val progress: Double get() = max(0.0, min((currentTime - period.delay) / period.duration, 1.0))
}
