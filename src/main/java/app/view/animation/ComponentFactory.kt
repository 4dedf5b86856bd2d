/*
 * Creates the GComponent for a node: a GDefaultComponent when the node's context has no key,
 * otherwise an instance of the class registered under that key. Only the first constructor in the
 * class's constructor list is tried. It must take either one argument, which receives the app
 * context, or none; any other count throws.
 */
package app.view.animation

import app.ui.Settings2 as AppGlobals
import app.observe.ComponentRegistry
import app.ui.model.event.NodeSource
import com.brirolia.mindly.library.GComponent
import com.brirolia.mindly.library.GDefaultComponent

class ComponentFactory(val node: NodeSource): ()->GComponent {
    override fun invoke(): GComponent {
        val key = node.context.key
        return if(key == null){
            GDefaultComponent()
        } else {
            // An unregistered key throws instead of falling back to the default component.
            val cClass = ComponentRegistry.instance.componentTypes[key]?:throw Exception("You must register component `$key` before using it")
            val constructor = cClass.constructors.firstOrNull()?:throw Exception("No primary constructor for component `$key`")
            val parameterSize = constructor.parameters.size
            if(parameterSize == 1){
                constructor.call(AppGlobals.context as Any) as GComponent
            } else if (parameterSize == 0){
                constructor.call() as GComponent
            } else {
                throw Exception("Invalid number of parameters for first constructor for component `$key`")
            }
        }
    }
}
