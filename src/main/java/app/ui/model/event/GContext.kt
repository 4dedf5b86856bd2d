/*
 * Binds a key path to a StateHolder, dispatching actions through its observers and deriving child
 * binders keyed by name.
 */
package app.ui.model.event

import app.observe.KeyPath
import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.ViewState

data class GContext(
        @JvmField val path: KeyPath,
        @JvmField val store: StateHolder,
        @JvmField val componentKey: String?) {

    val key get() = componentKey

    fun childNode(key: String) = child(key)

    // Dispatch an action and return the new state.
    fun dispatch(action: Action): ViewState {
        // State is read only after observers are notified.
        store.actions.notifyObservers(action)
        return store.state
    }

    /** Create a child context from a name. */
    fun child(key: String): ContextBinder {
        // Both branches extend the path with key; a missing child yields a binder holding null.
        val child = store.children.map[key]

        if (child != null) {
            return StoreContextBinder(KeyPath(key, path), child)
        } else {
            return StoreContextBinder(KeyPath(key, path), null)
        }
    }
}
