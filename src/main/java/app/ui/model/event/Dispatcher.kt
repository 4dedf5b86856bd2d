package app.ui.model.event

import app.ui.model.observe.Delay

class Dispatcher {

    companion object DispatcherFactory {
        val instance = Dispatcher()

        @JvmStatic fun startTimer(tag: String, key: String) = instance.startTimer(tag, key)
        @JvmStatic fun stopTimer(tag: String, key: String) = instance.stopTimer(tag, key)
    }
    private var inProgressCount = 0
    private var blockDispatched = false

    /**
     * Sets blockDispatched, then after Delay.after(2.0) resets inProgressCount and the timers.
     * blockDispatched is not cleared here.
     */
    private fun performDispatch() {
        blockDispatched = true
        Delay.after(2.0) {
            inProgressCount = 0
            printAndResetTimers()
        }
    }

    private fun printAndResetTimers() {

    }

    fun stopTimer(tag:String, key:String) {

    }

    fun startTimer(tag:String, key:String) {

    }
}
