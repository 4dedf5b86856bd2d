/*
 * Maps string keys to component classes and to optional state classes. It registers three native
 * components when built and shares one instance through its companion.
 */
package app.observe

import com.brirolia.mindly.library.GComponent
import com.brirolia.mindly.library.components.ClipNative
import com.brirolia.mindly.library.components.GestureDetectorNative
import com.brirolia.mindly.library.components.WrapperNative
import kotlin.reflect.KClass
import kotlin.reflect.full.isSubclassOf

class ComponentRegistry {
    var componentTypes = mutableMapOf<String, KClass<*>>()
    var stateTypes = mutableMapOf<String, KClass<*>>()

    init {
        register("WrapperNative", WrapperNative::class)
        register("ClipNative", ClipNative::class)
        register("GestureDetectorNative", GestureDetectorNative::class)
    }

    /**
     * Throws before storing anything if the key is already in either map or the class is not a
     * GComponent subclass, so a failed call changes neither map; the state type is stored only
     * when given, so register("X", Foo::class) leaves stateTypes without "X".
     */
    fun register(key: String, componentType: KClass<*>, stateType: KClass<*>? = null) {
        if (componentTypes[key] != null) {
            throw Exception("Component with key `$key` is already registered")
        }
        else if (stateTypes[key] != null) {
            throw Exception("State with key `$key` is already registered")
        }
        else if (!componentType.isSubclassOf(GComponent::class)) {
            throw Exception("Component with key `$key` is not a GComponent")
        }

        componentTypes[key] = componentType

        if (stateType !== null) {
            stateTypes[key] = stateType
        }

    }

    companion object factory {
        val instance = ComponentRegistry()
    }
}
