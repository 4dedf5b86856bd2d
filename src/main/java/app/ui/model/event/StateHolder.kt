/*
 * Holds one node of a state tree. Its state starts as a new instance of the ViewState type
 * registered under key, or as an EmptyViewState when key is null or has no registered type.
 * Children are kept by name, and actions is an Observable of Action.
 */
package app.ui.model.event

import app.observe.ComponentRegistry
import app.observe.Observable
import app.observe.SafeMap
import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.ViewState

class StateHolder(@JvmField var key: String?) {
    var state: ViewState = key?.let { ComponentRegistry.instance.stateTypes[it]?.let { type -> type.java.newInstance() as ViewState } }?:EmptyViewState()
        private set
    fun setState(newValue: ViewState){state = newValue}
    val actions = Observable<Action>()
    @JvmField val children: SafeMap<String,StateHolder> = SafeMap()

    fun putChild(key: String, child: StateHolder) { children.map[key] = child }

    fun removeChild(key: String) { children.map.remove(key) }
}
