/*
 * Collects Cancelable handles so they can be cancelled together.
 */
package com.brirolia.mindly.library.generated

import app.observe.ReadOnlyList
import app.ui.model.event.Cancelable

class DisposeBag {

    var disposables: ReadOnlyList<Cancelable> = ReadOnlyList()

    fun add(disposable: Cancelable) {
        disposables.add(disposable)
    }

    fun disposeAll() {
        // Cancels every item returned by copy(), then clears the list so a later call does not
        // cancel the same items again.
        disposables.copy().forEach {
            it.cancel()
        }
        disposables.clear()
    }
}
