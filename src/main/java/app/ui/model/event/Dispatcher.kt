/*
 * Keeps one shared Dispatcher in its companion, and the companion's timer functions forward to
 * that instance. Dispatching sets a blocking flag. After a 2.0 delay on the main-thread scheduler,
 * it zeroes the in-progress count and prints and resets the timers.
 */
package app.ui.model.event

import app.observe.MainThreadScheduler

class Dispatcher {

    companion object FACTORY {
        val instance = Dispatcher()
        val shared get() = instance
        fun startTimer(tag: String, key: String) = instance.startTimer(tag, key)
        fun stopTimer(tag: String, key: String) = instance.stopTimer(tag, key)
    }
    private var inProgressCount = 0
    private var blockDispatched = false

    private fun performDispatch() {
        blockDispatched = true
        MainThreadScheduler.postAfter(2.0) {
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
