package app.observe

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import app.ui.Settings2
import app.ui.model.event.Animation
import app.ui.model.event.ContextBinder
import app.ui.model.event.GColor
import app.ui.model.event.GContext
import app.ui.model.event.NodeSource
import app.ui.model.event.Size
import app.ui.model.event.ViewListProvider
import app.view.compat.bindContext
import app.view.compat.bindContextWithKey
import app.view.compat.toGView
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

class CounterState : ViewState { var count = 0 }

object Grow : Action

/** The reducer: Grow counts up, stores the new state and asks for a re-render. */
class CounterComponent : GComponent {
    var node: GViewNode? = null
    override fun observe(action: Action) {
        val n = node ?: return
        if (action is Grow) {
            n.store.setState(CounterState().apply { count = (n.store.state as CounterState).count + 1 })
            n.renderContext.sizes.notifyObservers(Animation.Stop)
        }
    }
    override fun adapt(node: GViewNode) { this.node = node }
    override fun componentDidMount() {}
    override fun componentWillUnmount() {}
}

class Leaf(binder: ContextBinder, override val size: Size) : NodeSource {
    override val context = bindContext(binder)
}

/** One red box, 10 dp wide per count plus 10. */
class CounterDef(binder: ContextBinder, override val size: Size) : ViewListProvider {
    override val context: GContext = bindContextWithKey(binder, "Counter")
    override fun getViews(): GArrayList<GView> {
        val count = (context.store.state as CounterState).count
        val box = Leaf(context.child("box"), Size(10.0 + 10.0 * count, 30.0))
        val gv = toGView(WrapperGV(box, GColor(1.0, 0.0, 0.0, 1.0)))
        gv.offset = GPoint(50.0, 50.0)
        return GArrayList(listOf(gv))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RenderViewGroupTest {

    private fun layout(v: View) {
        val spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
        v.measure(spec, spec)
        v.layout(0, 0, 400, 400)
    }

    @Test
    fun rendersDefinitionAndReRendersAfterDispatch() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings2.context = app
        Settings2.densityScale = 1.0
        val registry = ComponentRegistry.instance
        if (registry.componentTypes["Counter"] == null) registry.register("Counter", CounterComponent::class, CounterState::class)

        val group = RenderViewGroup(app)
        group.layoutFactory = { binder, size -> CounterDef(binder, size) }
        layout(group)

        val box = ((group.getChildAt(0) as ViewGroup).getChildAt(0)) as WrapperNative
        assertEquals(10, box.measuredWidth)
        assertEquals(30, box.measuredHeight)
        assertEquals(Color.RED, (box.background as ColorDrawable).color)

        group.layout!!.context.dispatch(Grow)
        assertEquals(1, (group.layout!!.context.store.state as CounterState).count)
        layout(group)
        assertEquals(20, ((group.getChildAt(0) as ViewGroup).getChildAt(0)).measuredWidth)
    }
}
