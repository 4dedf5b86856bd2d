/*
 * Forwards each result to the optional delegate and does nothing when the delegate is null.
 */
package app.ui

import app.common.BooleanCallback

class CompletionWrapper(f: BooleanCallback?) : BooleanCallback {
    private val delegate = f
    override fun onResult(b: Boolean) {
        if (delegate != null) {
            delegate.onResult(b)
        }
    }

}
