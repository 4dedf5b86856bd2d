/*
 * Two animation commands: Stop, or animate running until the given endTime.
 */
package app.ui.model.event

sealed class Animation {
    object Stop : Animation()
    data class animate(val endTime: Double) : Animation()
}
