package app.ui.model.event

import app.observe.ComponentRegistry
import app.observe.Observable
import app.observe.SafeMap
import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.ViewState

class StateHolder(var key: String?) {
    /**
     * A null or unregistered key falls back to EmptyViewState. A registered type needs a
     * no-argument constructor for newInstance.
     */
    private var state: ViewState = key?.let { ComponentRegistry.instance.stateTypes[it]?.let { type -> type.java.newInstance() as ViewState } }?:EmptyViewState()
    fun setState(newValue: ViewState){state = newValue}
    val actions = Observable<Action>()
    val children: SafeMap<String,StateHolder> = SafeMap()
}
