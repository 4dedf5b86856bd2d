/*
 * Renders a small counter component through RenderViewGroup and checks the views it builds.
 * CounterDef supplies the views from the store's CounterState, and CounterComponent answers Grow
 * by storing a new state. The test measures and lays out the group before and after a dispatch.
 * The component and LabelNative must be registered under the names the definitions use before the
 * first layout.
 */
package app.observe

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.animation.model.LabelView
import org.robolectric.RuntimeEnvironment
import app.ui.Settings2
import app.ui.model.event.Animation
import app.ui.model.event.ContextBinder
import app.ui.model.event.GColor
import app.ui.model.event.GContext
import app.ui.model.event.Size
import app.ui.model.event.ViewListProvider
import app.view.compat.bindContextWithKey
import app.view.compat.toGView
import com.brirolia.mindly.crossplatform.components.LabelNative
import com.brirolia.mindly.crossplatform.generated.LabelDef
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.GComponent
import com.brirolia.mindly.library.components.WrapperNative
import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GViewNode
import com.brirolia.mindly.library.generated.ViewState
import com.brirolia.mindly.library.generated.WrapperGV
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test

import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * count starts at 0, so the first render shows "Count 0" at width 10.
 */
class CounterState : ViewState { var count = 0 }

object Grow : Action

/** The reducer: Grow counts up, stores the new state and asks for a re-render. */
class CounterComponent : GComponent {
    var node: GViewNode? = null
    override fun observe(action: Action) {
        // Until adapt has given the component a node, actions are ignored.
        val n = node ?: return
        if (action is Grow) {
            // A new state object replaces the old one instead of count being changed in place.
            n.store.setState(CounterState().apply { count = (n.store.state as CounterState).count + 1 })
            n.renderContext.sizes.notifyObservers(Animation.Stop)
        }
    }
    override fun adapt(node: GViewNode) { this.node = node }
    override fun componentDidMount() {}
    override fun componentWillUnmount() {}
}

/** A blue label on a red box, 10 dp wider per count. */
class CounterDef(binder: ContextBinder, override val size: Size) : ViewListProvider {
    /**
     * The key "Counter" matches the name the test registers CounterComponent and CounterState
     * under.
     */
    override val context: GContext = bindContextWithKey(binder, "Counter")
    override fun getViews(): GArrayList<GView> {
        val count = (context.store.state as CounterState).count
        val def = LabelDef.create("Count $count", "Avenir-Book", 12.0, GColor(0.0, 0.0, 1.0, 1.0))
        // The width is 10 + 10 × count: 10 at count 0 and 20 after one Grow; the height stays 30.
        val box = LabelView(context.child("box"), def, Size(10.0 + 10.0 * count, 30.0))
        val gv = toGView(WrapperGV(box, GColor(1.0, 0.0, 0.0, 1.0)))
        gv.offset = GPoint(50.0, 50.0)
        return GArrayList(listOf(gv))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RenderViewGroupTest {

    @After
    fun resetRegistry() = Registries.reset()

    private fun layout(v: View) {
        // An exact 400 × 400 spec, so the group's size does not depend on its children.
        val spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
        v.measure(spec, spec)
        v.layout(0, 0, 400, 400)
    }

    private fun text(v: View): TextView = if (v is TextView) v else
        (0 until (v as ViewGroup).childCount).map { v.getChildAt(it) }.first { it is TextView || it is ViewGroup && it.childCount > 0 }.let { text(it) }

    /** What the label draws, without the letter-spacing's no-break spaces. */
    private fun drawn(v: View): String = text(v).layout.text.toString().replace("\u00A0", "")

    @Test
    fun rendersDefinitionAndReRendersAfterDispatch() {
        val app = RuntimeEnvironment.getApplication()
        Settings2.context = app
        // A scale of 1 makes dp equal pixels, so the box that is 10 wide measures 10.
        Settings2.densityScale = 1.0
        val registry = ComponentRegistry.instance
        // Registered only when missing, since registration lasts for the process and a type may
        // still be there.
        if (registry.componentTypes["Counter"] == null) registry.register("Counter", CounterComponent::class, CounterState::class)
        if (registry.componentTypes["LabelNative"] == null) registry.register("LabelNative", LabelNative::class)

        val group = RenderViewGroup(app)
        group.layoutFactory = { binder, size -> CounterDef(binder, size) }
        layout(group)

        // The group's first child holds the WrapperNative built for the box.
        val box = ((group.getChildAt(0) as ViewGroup).getChildAt(0)) as WrapperNative
        assertEquals(10, box.measuredWidth)
        assertEquals(30, box.measuredHeight)
        assertEquals(Color.RED, (box.background as ColorDrawable).color)
        assertEquals("Count 0", drawn(group))
        assertEquals(Color.BLUE, text(group).currentTextColor)

        // dispatch updates the store at once, since the next line reads count 1 before any layout;
        // the new layout then rebuilds the views at width 20.
        group.layout!!.context.dispatch(Grow)
        assertEquals(1, (group.layout!!.context.store.state as CounterState).count)
        layout(group)
        assertEquals(20, ((group.getChildAt(0) as ViewGroup).getChildAt(0)).measuredWidth)
        assertEquals("Count 1", drawn(group))
    }
}
