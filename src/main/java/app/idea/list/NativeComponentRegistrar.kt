/*
 * Registers each native view class with ComponentRegistry.instance under a string key, so
 * components can later be looked up by that name. registerNativeComponents has to run before any
 * such lookup.
 */
package app.idea.list

import app.observe.ComponentRegistry
import com.brirolia.mindly.crossplatform.components.CircleNative
import com.brirolia.mindly.crossplatform.components.DocViewNative
import com.brirolia.mindly.crossplatform.components.IdeaViewNative
import com.brirolia.mindly.crossplatform.components.ImageButtonNative
import com.brirolia.mindly.crossplatform.components.ImageNative
import com.brirolia.mindly.crossplatform.components.LabelNative
import com.brirolia.mindly.crossplatform.components.ModalChoiceNative
import com.brirolia.mindly.crossplatform.components.RectNative
import com.brirolia.mindly.crossplatform.components.ResponsiveImageNative
import com.brirolia.mindly.crossplatform.components.SliderNative
import com.brirolia.mindly.crossplatform.components.SmallDockNative
import com.brirolia.mindly.crossplatform.components.TextFieldNative
import com.brirolia.mindly.crossplatform.generated.IdeaListComponent
import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState

/**
 * Registers all native components
 */
fun registerNativeComponents() {
    // apply runs every register call against the same registry instance.
    ComponentRegistry.instance.apply {
        // Each key repeats the class's simple name, so lookups by name find the matching class.
        register("ResponsiveImageNative", ResponsiveImageNative::class)
        register("DocViewNative", DocViewNative::class)
        register("IdeaViewNative", IdeaViewNative::class)
        register("ImageNative", ImageNative::class)
        register("RectNative", RectNative::class)
        register("SmallDockNative", SmallDockNative::class)
        register("TextFieldNative", TextFieldNative::class)
        register("ModalChoiceNative", ModalChoiceNative::class)
        register("LabelNative", LabelNative::class)
        register("SliderNative", SliderNative::class)
        // IdeaListComponent is the only entry registered with a state class as well;
        // IdeaListController casts its dispatch results to that IdeaListComponentState type.
        register("IdeaListComponent", IdeaListComponent::class, IdeaListComponentState::class)
        register("ImageButtonNative", ImageButtonNative::class)
        register("CircleNative", CircleNative::class)
    }
}
