/*
 * Reports how long until the next period boundary after lastTime, for count periods.
 */
package app.animation.model

import app.view.compat.currentTimeSeconds
import app.view.compat.floorToInt

class PeriodicTimer(@JvmField var count: Int, @JvmField var period: Double) {
    @JvmField var lastTime: Double = 0.0

    fun timeUntilNext(): Double {
        val lastTimeDelta = (currentTimeSeconds() - this.lastTime)
        // With a period of 2, a count of 3 and 3.5 seconds elapsed, this gives 4 - 3.5 = 0.5; at 6
        // seconds it gives 0.
        return if (lastTimeDelta >= this.count * this.period) {
            0.0
        } else {
            ((floorToInt(lastTimeDelta / this.period) + 1) * this.period) - lastTimeDelta
        }
    }
    companion object Factory
}
