/*
 * Reports a result of false to the held callback when run.
 */
package app.ui

import app.common.BooleanCallback

class CompletionRunnable(callback: BooleanCallback) : Runnable {
    private val callback = callback
    override fun run() {
        callback.onResult(false)
    }

}
