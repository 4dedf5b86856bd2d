/*
 * Runs a block on the main looper after a delay given in seconds and truncated to whole
 * milliseconds, so 0.0015 gives 1; the shared handler is created on first use.
 */
package app.observe

import android.os.Handler
import android.os.Looper

class MainThreadScheduler {
    companion object HandlerCompanion {
        var handler: Handler? = null

        fun postAfter(delay: Double, execute: () -> Unit) {

            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }

            handler!!.postDelayed(
                LazyInvoker(execute), // runnable to execute
                (delay * 1000.0).toLong() // delay
            )
        }
    }
}
